package com.quatanex.btsdk;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

class DataBuffer {

    private byte[] dBuffer = null;
    private int position;
    final private ReentrantLock lock;

    protected DataBuffer(int maxsize)
    {
        dBuffer = new byte[maxsize];
        lock = new ReentrantLock();
        reset();
    }

    protected boolean hasData() { return position > 0; }

    // reset dBuffer.. clears all data in DBufer
    protected void reset() { position = 0; }

    // removes the given number of bytes from the start of dBuffer
    protected void removeBytes(int nBytes)
    {
        lock.lock();
        try {
            if(nBytes > 0) {
                if(nBytes >= position) {
                    position = 0;
                    return;
                }
                byte[] readbuffer = Arrays.copyOfRange(dBuffer, nBytes, position);

                System.arraycopy(readbuffer, 0, dBuffer, 0, readbuffer.length);
                position = readbuffer.length;
            }
        } finally {
            lock.unlock();
        }
    }

    // get the position
    protected int getPosition() { return position; }

    // puts available number of bytes from buffer to dBuffer
    protected void put(byte[] buffer, int count)
    {
        lock.lock();
        try {
            System.arraycopy(buffer, 0, dBuffer, position, count);
            position += count;
        } finally {
           lock.unlock();
        }
    }


    // gets number of bytes from dBuffer and removes
    protected byte[] get(int count)
    {
        if (count <= 0) return null;

        byte[] rc;

        lock.lock();
        try {
            int rcount = Math.min(count, position);
            rc = new byte[rcount];
            System.arraycopy(dBuffer, 0, rc, 0, rcount);
            if(rcount < position)
                System.arraycopy(dBuffer, rcount, dBuffer, 0, position-rcount);
            position -= rcount;
        } finally {
            lock.unlock();
        }

        return rc;
    }

    // gets number of bytes from dBuffer (does not remove data)
    protected byte[] peek(int count)
    {
        byte[] rc;

        lock.lock();
        try {
            int rcount = Math.min(count, position);
            rc = new byte[rcount];
            System.arraycopy(dBuffer, 0, rc, 0, rcount);
        } finally {
            lock.unlock();
        }
        return rc;
    }

}
