/*
 * Wraps an input stream and, after every read, reports that single call's byte count (1 for one
 * byte, -1 at end of stream) as a "Downloaded" property change. The change is fired from a hidden
 * button that serves only to hold the listeners. Nothing is fired until a listener has been added.
 */
package com.blogspot.dalralin.efranchise.client;

import java.beans.PropertyChangeListener;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.JButton;

public class CountedInputStream extends FilterInputStream {

    /**
     * Holds only the count from the most recent read call, because each report overwrites it.
     */
    int totalBytes = 0;
    JButton comp = new JButton();
    private ArrayList<PropertyChangeListener> listeners;

    public CountedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int value = super.read();
        setBytesRead(value == -1 ? -1 : 1);
        return value;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // The wrapped stream's own read, since super.read(b) would report through the offset read too
        int count = in.read(b);
        setBytesRead(count);
        return count;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        setBytesRead(count);
        return count;
    }

    private void setBytesRead(int bytes) {
        totalBytes = bytes;
        if (listeners != null) {
            // The old value is always 0, so a read that returns 0 fires no event: equal old and
            // new values are not passed on.
            comp.firePropertyChange("Downloaded", 0, bytes);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        comp.addPropertyChangeListener(listener);
    }
}
