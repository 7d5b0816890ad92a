/*
 * Walks a MessageChannelBase by position, returning elementAt(index, mode) for each index below a
 * size taken at construction. Removal goes through removeAt and lowers the stored size to match.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MapIterator implements Iterator<Object> {
  public int index;
  public boolean canRemove; public final int mode; public int expectedSize; public final MessageChannelBase map;

  public MapIterator(MessageChannelBase map, int mode) {
      this.map = map;
      this.canRemove = false;
      this.mode = mode;
      // The size is read once, so changes not made through this iterator are not seen.
      this.expectedSize = ((MapHolder) map.holder).size;
  }

  @Override
  public final boolean hasNext() {
      return this.index < this.expectedSize;
  }

  @Override
  public final Object next() {
      if (!this.hasNext()) {
          throw new NoSuchElementException();
      }
      final Object result = map.elementAt(this.index, mode);
      ++this.index;
      this.canRemove = true;
      return result;
  }

  @Override
  public final void remove() {
      if (!this.canRemove) {
          throw new IllegalStateException();
      }
      // Stepping back makes the element that shifts into the removed slot come next. For example,
      // after next() returns index 2, index is 3; remove sets it to 2 and removes at 2.
      --this.index;
      --this.expectedSize;
      this.canRemove = false;
      map.removeAt(index);
  }
}
