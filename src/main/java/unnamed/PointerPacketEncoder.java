package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.util.LongSparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * Packs MotionEvents into the little-endian pointer packet handed to the renderer, one 288-byte
 * record per pointer.
 */
public final class PointerPacketEncoder {
    public static final Matrix identity = new Matrix();
    /**
     * Keyed by device id; holds the start position of each active pan/zoom sequence.
     */
    public final HashMap pointerPositions = new HashMap();
    public final FlutterRenderer renderer;
    public final Pair pendingEvents;
    public final boolean useEventQueue;

    public PointerPacketEncoder(FlutterRenderer renderer2, boolean z) {
        this.renderer = renderer2;
        Pair tracker = Pair.instance;
        if (tracker == null) {
            tracker = new Pair(9);
            Pair.instance = tracker;
        }
        this.pendingEvents = tracker;
        this.useEventQueue = z;
    }

    /**
     * Maps the masked action: down and pointer-down give 4, up and pointer-up 6, move 5, hover
     * move and scroll 3, cancel 0. Anything else gives -1, which addPointer drops.
     */
    public static int mapActionKind(int i) {
        if (i != 0) {
            if (i == 1) {
                return 6;
            }
            if (i == 5) {
                return 4;
            }
            if (i == 6) {
                return 6;
            }
            if (i == 2) {
                return 5;
            }
            if (i == 7) {
                return 3;
            }
            if (i == 3) {
                return 0;
            }
            if (i == 8) {
                return 3;
            }
            return -1;
        }
        return 4;
    }

    public final void addPointer(MotionEvent motionEvent, int i, int i2, int i3, Matrix matrix, ByteBuffer byteBuffer, Context context) {
        if (i2 != -1) {
            int pointerId = motionEvent.getPointerId(i);
            // Combines tool type and pointer id; for example, a finger (1) with pointer id 2 gives
            // 1 | 16 = 17.
            int i8 = (motionEvent.getToolType(i) & 7) | (pointerId << 3);
            int toolType = motionEvent.getToolType(i);
            // Tool type to device kind: finger 0, mouse 1, stylus 2, eraser 3, anything else 5.
            int i6;
            if (toolType == 1) {
                i6 = 0;
            } else if (toolType != 2) {
                i6 = toolType != 3 ? toolType != 4 ? 5 : 3 : 1;
            } else {
                i6 = 2;
            }
            float[] fArr = {motionEvent.getX(i), motionEvent.getY(i)};
            matrix.mapPoints(fArr);
            long j2;
            if (i6 == 1) {
                // A mouse keeps the low five button bits; a stylus drops those and keeps the next
                // four.
                j2 = ((long) motionEvent.getButtonState()) & 31;
                // A hovering mouse without pressed buttons starts a pan/zoom sequence
                if (j2 == 0 && motionEvent.getSource() == 8194 && i2 == 4) {
                    this.pointerPositions.put(Integer.valueOf(i8), fArr);
                }
            } else if (i6 != 2) {
                j2 = 0;
            } else {
                j2 = (((long) motionEvent.getButtonState()) >> 4) & 15;
            }
            boolean containsKey = this.pointerPositions.containsKey(Integer.valueOf(i8));
            int i9;
            // Inside a pan/zoom sequence, hover becomes 7, move 8, and up or cancel 9. Other kinds
            // are skipped.
            if (containsKey) {
                if (i2 == 4) {
                    i9 = 7;
                } else if (i2 == 5) {
                    i9 = 8;
                } else if (i2 == 6 || i2 == 0) {
                    i9 = 9;
                } else {
                    i9 = -1;
                }
                if (i9 == -1) {
                    return;
                }
            } else {
                i9 = -1;
            }
            long j;
            if (this.useEventQueue) {
                Pair tracker = this.pendingEvents;
                // With the queue on, a copy of the event is stored under a new id written into the
                // record. Otherwise the id is 0.
                long incrementAndGet = EventIds.counter.incrementAndGet();
                Object counter = EventIds.counter;
                MotionEvent obtain = MotionEvent.obtain(motionEvent);
                ((LongSparseArray) tracker.first).put(incrementAndGet, obtain);
                ((PriorityQueue) tracker.second).add(incrementAndGet);
                j = incrementAndGet;
            } else {
                j = 0;
            }
            int i10 = motionEvent.getActionMasked() == 8 ? 1 : 0;
            // Milliseconds to microseconds, e.g. 1500 ms becomes 1500000.
            long eventTime = motionEvent.getEventTime() * 1000;
            byteBuffer.putLong(j);
            byteBuffer.putLong(eventTime);
            if (containsKey) {
                byteBuffer.putLong((long) i9);
                // Pan/zoom records use device kind 4 instead of the tool's kind.
                byteBuffer.putLong(4);
            } else {
                byteBuffer.putLong((long) i2);
                byteBuffer.putLong((long) i6);
            }
            byteBuffer.putLong((long) i10);
            byteBuffer.putLong((long) i8);
            byteBuffer.putLong(0);
            if (containsKey) {
                float[] fArr2 = (float[]) this.pointerPositions.get(Integer.valueOf(i8));
                // During pan/zoom the position stays at the sequence start; the movement goes into
                // the delta fields below.
                byteBuffer.putDouble((double) fArr2[0]);
                byteBuffer.putDouble((double) fArr2[1]);
            } else {
                byteBuffer.putDouble((double) fArr[0]);
                byteBuffer.putDouble((double) fArr[1]);
            }
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putLong(j2);
            byteBuffer.putLong(0);
            byteBuffer.putLong(0);
            byteBuffer.putDouble((double) motionEvent.getPressure(i));
            InputDevice.MotionRange motionRange;
            double d;
            double d2;
            // Pressure range comes from the device's axis 2 range, or 0 to 1 when unknown.
            if (motionEvent.getDevice() != null && (motionRange = motionEvent.getDevice().getMotionRange(2)) != null) {
                d = (double) motionRange.getMin();
                d2 = (double) motionRange.getMax();
            } else {
                d2 = 1.0d;
                d = 0.0d;
            }
            byteBuffer.putDouble(d);
            byteBuffer.putDouble(d2);
            if (i6 == 2) {
                byteBuffer.putDouble((double) motionEvent.getAxisValue(24, i));
                byteBuffer.putDouble(0.0d);
            } else {
                byteBuffer.putDouble(0.0d);
                byteBuffer.putDouble(0.0d);
            }
            byteBuffer.putDouble((double) motionEvent.getSize(i));
            byteBuffer.putDouble((double) motionEvent.getToolMajor(i));
            byteBuffer.putDouble((double) motionEvent.getToolMinor(i));
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble((double) motionEvent.getAxisValue(8, i));
            if (i6 == 2) {
                byteBuffer.putDouble((double) motionEvent.getAxisValue(25, i));
            } else {
                byteBuffer.putDouble(0.0d);
            }
            byteBuffer.putLong((long) i3);
            if (i10 == 1) {
                double d3;
                double d4;
                if (context != null) {
                    d3 = (double) ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
                    d4 = (double) ViewConfiguration.get(context).getScaledVerticalScrollFactor();
                } else {
                    // encode always passes a null context, so scrolling uses 48 per unit: a
                    // vertical scroll of 1 gives a delta of -48.
                    d3 = 48.0d;
                    d4 = 48.0d;
                }
                double axisValue = (double) (-motionEvent.getAxisValue(10, i));
                double axisValue2 = (double) (-motionEvent.getAxisValue(9, i));
                byteBuffer.putDouble(d3 * axisValue);
                byteBuffer.putDouble(d4 * axisValue2);
            } else {
                byteBuffer.putDouble(0.0d);
                byteBuffer.putDouble(0.0d);
            }
            if (containsKey) {
                float[] fArr3 = (float[]) this.pointerPositions.get(Integer.valueOf(i8));
                byteBuffer.putDouble((double) (fArr[0] - fArr3[0]));
                byteBuffer.putDouble((double) (fArr[1] - fArr3[1]));
            } else {
                byteBuffer.putDouble(0.0d);
                byteBuffer.putDouble(0.0d);
            }
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(1.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putLong(0);
            // The end record closes the sequence, so the next hover from this pointer starts a new
            // one.
            if (containsKey && i9 == 9) {
                this.pointerPositions.remove(Integer.valueOf(i8));
            }
        }
    }

    public final void encode(MotionEvent motionEvent, Matrix matrix) {
        int i;
        int i2;
        int i3;
        MotionEvent motionEvent2 = motionEvent;
        Matrix matrix2 = matrix;
        int mapActionKind = mapActionKind(motionEvent.getActionMasked());
        boolean z = true;
        // i marks down actions and i2 marks up actions.
        if (motionEvent.getActionMasked() == 0 || motionEvent.getActionMasked() == 5) {
            i = 1;
        } else {
            i = 0;
        }
        if (i == 0 && (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 6)) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        int toolType = motionEvent2.getToolType(motionEvent.getActionIndex());
        if (toolType == 1) {
            i3 = 0;
        } else if (toolType != 2) {
            i3 = toolType != 3 ? toolType != 4 ? 5 : 3 : 1;
        } else {
            i3 = 2;
        }
        // A lifted touch pointer gets an extra record that removes it
        if (i2 == 0 || i3 != 0) {
            z = false;
        }
        int pointerCount = motionEvent.getPointerCount();
        // Every pointer record takes 288 bytes
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect((pointerCount + (z ? 1 : 0)) * 288);
        allocateDirect.order(ByteOrder.LITTLE_ENDIAN);
        if (i != 0) {
            addPointer(motionEvent, motionEvent.getActionIndex(), mapActionKind, 0, matrix2, allocateDirect, (Context) null);
        } else if (i2 != 0) {
            int i4 = pointerCount;
            for (int i5 = 0; i5 < i4; i5++) {
                // On an up, the other finger pointers are resent as moves first. Non-touch
                // pointers are skipped, so fewer records than allocated may be written.
                if (!(i5 == motionEvent.getActionIndex() || motionEvent2.getToolType(i5) != 1)) {
                    addPointer(motionEvent, i5, 5, 1, matrix2, allocateDirect, (Context) null);
                }
            }
            addPointer(motionEvent, motionEvent.getActionIndex(), mapActionKind, 0, matrix2, allocateDirect, (Context) null);
            if (z) {
                addPointer(motionEvent, motionEvent.getActionIndex(), 2, 0, matrix2, allocateDirect, (Context) null);
            }
        } else {
            int i6 = pointerCount;
            for (int i7 = 0; i7 < i6; i7++) {
                // Moves tag each record with (pointer count << 8) | 2, e.g. 770 for three
                // pointers.
                addPointer(motionEvent, i7, mapActionKind, (i6 << 8) | 2, matrix2, allocateDirect, (Context) null);
            }
        }
        // Each record is 36 eight-byte fields (36 × 8 = 288), so a short record shows up here.
        if (allocateDirect.position() % 288 != 0) {
            throw new AssertionError("Packet position is not on field boundary");
        }
        int position = allocateDirect.position();
        // Only the written bytes are dispatched, which covers records skipped above.
        this.renderer.flutterJNI.dispatchPointerDataPacket(allocateDirect, position);
    }
}
