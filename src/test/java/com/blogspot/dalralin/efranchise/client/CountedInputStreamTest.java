package com.blogspot.dalralin.efranchise.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The download progress of a station's ballot counts each byte it reads once. */
public class CountedInputStreamTest {

	@Test
	public void eachByteReadIsReportedOnce() throws Exception {
		CountedInputStream in = new CountedInputStream(new ByteArrayInputStream(new byte[11]));
		AtomicInteger reported = new AtomicInteger();
		in.addPropertyChangeListener(e -> reported.addAndGet((Integer) e.getNewValue()));
		assertEquals(10, in.read(new byte[10]));
		in.read();
		assertEquals(11, reported.get());
	}
}
