/*
 * Encodes a MotionEvent into a packet of fixed-size little-endian pointer records and sends it to
 * the Flutter engine through the renderer's JNI handle. encode decides which pointers get records
 * and with which change codes, and addPointer writes one 288-byte record per call. A mouse-source
 * down with no buttons pressed starts a pan/zoom sequence. For that sequence, pointerPositions
 * stores the start point, and later records report the start point plus the offset from it. When
 * useEventQueue is set, each record also gets an id from a shared counter, and a copy of the event
 * is kept in the shared pendingEvents pair.
 */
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

public final class PointerPacketEncoder {
    public static final Matrix identity = new Matrix();
    /**
     * Keyed by device id; a present key means that device is inside a pan/zoom sequence, and the
     * value is its transformed start point.
     */
    public final HashMap pointerPositions = new HashMap();
    public final FlutterRenderer renderer;
    /**
     * first is a LongSparseArray of copied events keyed by event id; second is a PriorityQueue of
     * those ids.
     */
    public final Pair pendingEvents;
    public final boolean useEventQueue;

    public PointerPacketEncoder(FlutterRenderer renderer, boolean useEventQueue) {
        this.renderer = renderer;
        // One static Pair is created on first use and shared by every encoder.
        Pair tracker = Pair.instance;
        if (tracker == null) {
            tracker = new Pair(9);
            Pair.instance = tracker;
        }
        this.pendingEvents = tracker;
        this.useEventQueue = useEventQueue;
    }

    /**
     * Down and pointer-down map to 4, up and pointer-up to 6, and move to 5; hover-move and scroll
     * both map to 3 and cancel maps to 0.
     */
    public static int mapActionKind(int action) {
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                return 6;
            }
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                return 4;
            }
            if (action == MotionEvent.ACTION_POINTER_UP) {
                return 6;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                return 5;
            }
            if (action == MotionEvent.ACTION_HOVER_MOVE) {
                return 3;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                return 0;
            }
            if (action == MotionEvent.ACTION_SCROLL) {
                return 3;
            }
            // Any other action gives -1, and addPointer then writes nothing.
            return -1;
        }
        return 4;
    }

    public final void addPointer(MotionEvent motionEvent, int pointerIndex, int pointerChange, int pointerData, Matrix matrix, ByteBuffer byteBuffer, Context context) {
        // A record is written only for a mapped change; otherwise the buffer is left untouched.
        if (pointerChange != -1) {
            int pointerId = motionEvent.getPointerId(pointerIndex);
            // Example: a finger (tool type 1) with pointer id 2 gives 1 | (2 << 3) = 17.
            int deviceId = (motionEvent.getToolType(pointerIndex) & 7) | (pointerId << 3);
            int toolType = motionEvent.getToolType(pointerIndex);
            int deviceKind;
            if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                deviceKind = 0;
            } else if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
                // Mouse maps to 1 and eraser to 3; any other non-finger, non-stylus tool maps to
                // 5.
                deviceKind = toolType != MotionEvent.TOOL_TYPE_MOUSE ? toolType != MotionEvent.TOOL_TYPE_ERASER ? 5 : 3 : 1;
            } else {
                deviceKind = 2;
            }
            float[] position = {motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex)};
            // The point is transformed in place, so every position written below is in the
            // matrix's coordinate space.
            matrix.mapPoints(position);
            long buttons;
            if (deviceKind == 1) {
                // A mouse keeps the low five button bits; a stylus drops the low four and keeps the
                // next four.
                buttons = motionEvent.getButtonState() & 31;
                // A mouse-source down without pressed buttons (a touchpad) starts a pan/zoom sequence
                if (buttons == 0 && motionEvent.getSource() == InputDevice.SOURCE_MOUSE && pointerChange == 4) {
                    this.pointerPositions.put(Integer.valueOf(deviceId), position);
                }
            } else if (deviceKind != 2) {
                buttons = 0;
            } else {
                buttons = motionEvent.getButtonState() >> 4 & 15;
            }
            // Checked after the put above, so the starting down record already belongs to the
            // sequence.
            boolean containsKey = this.pointerPositions.containsKey(Integer.valueOf(deviceId));
            int panZoomChange;
            // Inside a pan/zoom sequence, down becomes 7, move 8, and up or cancel 9. Other kinds
            // are skipped.
            if (containsKey) {
                if (pointerChange == 4) {
                    panZoomChange = 7;
                } else if (pointerChange == 5) {
                    panZoomChange = 8;
                } else if (pointerChange == 6 || pointerChange == 0) {
                    panZoomChange = 9;
                } else {
                    panZoomChange = -1;
                }
                if (panZoomChange == -1) {
                    // Returning here writes no bytes, which keeps the packet aligned to whole
                    // records.
                    return;
                }
            } else {
                panZoomChange = -1;
            }
            long eventId;
            if (this.useEventQueue) {
                Pair tracker = this.pendingEvents;
                eventId = EventIds.counter.incrementAndGet();
                // The stored copy is separate from the caller's event instance.
                MotionEvent copy = MotionEvent.obtain(motionEvent);
                ((LongSparseArray) tracker.first).put(eventId, copy);
                ((PriorityQueue) tracker.second).add(eventId);
            } else {
                // Without the queue, every record carries id 0.
                eventId = 0;
            }
            int signalKind = motionEvent.getActionMasked() == MotionEvent.ACTION_SCROLL ? 1 : 0;
            // Event time is in milliseconds, so it is scaled to microseconds.
            long eventTime = motionEvent.getEventTime() * 1000;
            byteBuffer.putLong(eventId);
            byteBuffer.putLong(eventTime);
            if (containsKey) {
                byteBuffer.putLong(panZoomChange);
                // Pan/zoom records report device kind 4, whatever the tool.
                byteBuffer.putLong(4);
            } else {
                byteBuffer.putLong(pointerChange);
                byteBuffer.putLong(deviceKind);
            }
            byteBuffer.putLong(signalKind);
            byteBuffer.putLong(deviceId);
            byteBuffer.putLong(0);
            if (containsKey) {
                float[] start = (float[]) this.pointerPositions.get(Integer.valueOf(deviceId));
                byteBuffer.putDouble(start[0]);
                // Pan/zoom records keep reporting the start point; the movement goes in the offset
                // fields further down.
                byteBuffer.putDouble(start[1]);
            } else {
                byteBuffer.putDouble(position[0]);
                byteBuffer.putDouble(position[1]);
            }
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putLong(buttons);
            byteBuffer.putLong(0);
            byteBuffer.putLong(0);
            byteBuffer.putDouble(motionEvent.getPressure(pointerIndex));
            InputDevice.MotionRange motionRange;
            double pressureMin;
            double pressureMax;
            if (motionEvent.getDevice() != null && (motionRange = motionEvent.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE)) != null) {
                pressureMin = motionRange.getMin();
                pressureMax = motionRange.getMax();
            } else {
                // Devices without a pressure range fall back to 0 to 1.
                pressureMax = 1.0d;
                pressureMin = 0.0d;
            }
            byteBuffer.putDouble(pressureMin);
            byteBuffer.putDouble(pressureMax);
            if (deviceKind == 2) {
                // Hover distance is sent only for a stylus.
                byteBuffer.putDouble(motionEvent.getAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex));
                byteBuffer.putDouble(0.0d);
            } else {
                byteBuffer.putDouble(0.0d);
                byteBuffer.putDouble(0.0d);
            }
            byteBuffer.putDouble(motionEvent.getSize(pointerIndex));
            byteBuffer.putDouble(motionEvent.getToolMajor(pointerIndex));
            byteBuffer.putDouble(motionEvent.getToolMinor(pointerIndex));
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(motionEvent.getAxisValue(MotionEvent.AXIS_ORIENTATION, pointerIndex));
            if (deviceKind == 2) {
                // Tilt is also sent only for a stylus.
                byteBuffer.putDouble(motionEvent.getAxisValue(MotionEvent.AXIS_TILT, pointerIndex));
            } else {
                byteBuffer.putDouble(0.0d);
            }
            // encode passes 0, 1 or (pointerCount << 8) | 2.
            byteBuffer.putLong(pointerData);
            if (signalKind == 1) {
                double horizontalScrollFactor;
                double verticalScrollFactor;
                if (context != null) {
                    horizontalScrollFactor = ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
                    verticalScrollFactor = ViewConfiguration.get(context).getScaledVerticalScrollFactor();
                } else {
                    // encode always passes a null context, so its scroll records use 48 on both
                    // axes.
                    horizontalScrollFactor = 48.0d;
                    verticalScrollFactor = 48.0d;
                }
                double scrollX = -motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL, pointerIndex);
                // Axis values are negated. Example: a vertical scroll of 1.0 with factor 48 writes
                // -48.0.
                double scrollY = -motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL, pointerIndex);
                byteBuffer.putDouble(horizontalScrollFactor * scrollX);
                byteBuffer.putDouble(verticalScrollFactor * scrollY);
            } else {
                byteBuffer.putDouble(0.0d);
                byteBuffer.putDouble(0.0d);
            }
            if (containsKey) {
                float[] start = (float[]) this.pointerPositions.get(Integer.valueOf(deviceId));
                // Example: start (100, 200) and current (130, 190) give an offset of (30, -10).
                byteBuffer.putDouble(position[0] - start[0]);
                byteBuffer.putDouble(position[1] - start[1]);
            } else {
                byteBuffer.putDouble(0.0d);
                byteBuffer.putDouble(0.0d);
            }
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putDouble(1.0d);
            byteBuffer.putDouble(0.0d);
            byteBuffer.putLong(0);
            // The end record closes the sequence, so the next down from this pointer starts a new
            // one.
            if (containsKey && panZoomChange == 9) {
                // Only the end record removes the entry, so move records reuse the stored start
                // point.
                this.pointerPositions.remove(Integer.valueOf(deviceId));
            }
        }
    }

    public final void encode(MotionEvent motionEvent, Matrix matrix) {
        int down;
        int up;
        int deviceKind;
        // A value of -1 here makes every addPointer call below write nothing, leaving the position
        // at 0.
        int pointerChange = mapActionKind(motionEvent.getActionMasked());
        boolean removePointer = true;
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            down = 1;
        } else {
            down = 0;
        }
        if (down == 0 && (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            up = 1;
        } else {
            up = 0;
        }
        // The tool of the pointer that changed decides whether an extra removal record is added.
        int toolType = motionEvent.getToolType(motionEvent.getActionIndex());
        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            deviceKind = 0;
        } else if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
            deviceKind = toolType != MotionEvent.TOOL_TYPE_MOUSE ? toolType != MotionEvent.TOOL_TYPE_ERASER ? 5 : 3 : 1;
        } else {
            deviceKind = 2;
        }
        // A lifted touch pointer gets an extra record that removes it
        if (up == 0 || deviceKind != 0) {
            // Only a lifted finger gets the removal record.
            removePointer = false;
        }
        int pointerCount = motionEvent.getPointerCount();
        // Every pointer record takes 288 bytes
        ByteBuffer packet = ByteBuffer.allocateDirect((pointerCount + (removePointer ? 1 : 0)) * 288);
        packet.order(ByteOrder.LITTLE_ENDIAN);
        if (down != 0) {
            // A down writes only the new pointer, so the extra capacity goes unused.
            addPointer(motionEvent, motionEvent.getActionIndex(), pointerChange, 0, matrix, packet, null);
        } else if (up != 0) {
            for (int i = 0; i < pointerCount; i++) {
                // Other finger pointers get move records with pointerData 1 before the up record.
                if (!(i == motionEvent.getActionIndex() || motionEvent.getToolType(i) != MotionEvent.TOOL_TYPE_FINGER)) {
                    addPointer(motionEvent, i, 5, 1, matrix, packet, null);
                }
            }
            addPointer(motionEvent, motionEvent.getActionIndex(), pointerChange, 0, matrix, packet, null);
            if (removePointer) {
                // Change 2 follows the up record for the same pointer.
                addPointer(motionEvent, motionEvent.getActionIndex(), 2, 0, matrix, packet, null);
            }
        } else {
            for (int i = 0; i < pointerCount; i++) {
                // Move, hover, scroll and cancel events write one record for every pointer.
                addPointer(motionEvent, i, pointerChange, (pointerCount << 8) | 2, matrix, packet, null);
            }
        }
        // Pan/zoom records that are skipped write nothing, so the position stays a multiple of
        // 288.
        if (packet.position() % 288 != 0) {
            throw new AssertionError("Packet position is not on field boundary");
        }
        // Only the written length is sent, not the full capacity.
        this.renderer.flutterJNI.dispatchPointerDataPacket(packet, packet.position());
    }
}
