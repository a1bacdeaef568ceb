/*
 * Fixed-size circular queue of floats where head and tail index the first and last stored slots,
 * and both are -1 when empty; conveyors read head and values directly to walk entries and change
 * them in place.
 */
package com.taltavik.IdleGame;

class CQueue {
    public int head, tail, capacity;
    public float[] values;

    public CQueue(int size) {
        capacity = size;
        head = -1;
        tail = -1;
        values = new float[size];
    }

    public void enqueue(float x) {
        // A value offered while full is dropped without any signal.
        if (!isFull()) {
            if (head == -1) head = 0;
            tail = (tail + 1) % capacity;
            values[tail] = x;
        }
    }

    public boolean isEmpty() {
        return head == -1;
    }

    public boolean isFull() {
        // Full when the stored run fills the array, either unwrapped from slot 0 or wrapped so
        // head sits just after tail.
        return (head == 0 && tail == capacity - 1) || head == (tail + 1);
    }

    public float peek() {
        if (isEmpty()) return -1;
        else
            return (values[head]);
    }

    public float dequeue() {
        float ele;

        if (isEmpty()) {
            System.out.println("Queue is empty");
            return (-1);
        } else {
            ele = values[head];

            if (head == tail) {
                head = -1;
                tail = -1;
            } else {
                head = (head + 1) % capacity;
            }
            return (ele);
        }
    }

    public int size() {
        if (head == -1 && tail == -1) {
            return 0;
        } else if (tail >= head) {
            return tail - head + 1;
        } else {
            // Wrapped case: capacity 5, head 3, tail 1 holds slots 3, 4, 0 and 1, and 5 - (3 - 1)
            // + 1 = 4.
            return (capacity - (head - tail)) + 1;
        }
    }
}
