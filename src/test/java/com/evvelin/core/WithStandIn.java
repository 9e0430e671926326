package com.evvelin.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;

import com.evvelin.standin.ControllerStandIn;

// each test runs against a new device stand-in on 127.0.0.1:60000
public abstract class WithStandIn {

	static final int SN = 223000123;

	ControllerStandIn standIn;

	static WgMjController controller(int sn)
	{
		WgMjController controller = new WgMjController();
		controller.setControllerSN(sn);
		controller.setIP("127.0.0.1");
		return controller;
	}

	static WgMjControllerConfigure configure(WgMjController controller)
	{
		WgMjControllerConfigure conf = new WgMjControllerConfigure();
		// Any result other than 1 fails the test here, so callers only get conf after a successful
		// read.
		assertEquals(1, controller.getConfigureIP(conf));
		return conf;
	}

	@Before
	public void startStandIn() throws Exception
	{
		standIn = new ControllerStandIn(SN);
		standIn.start();
	}

	@After
	public void stopStandIn()
	{
		standIn.stop();
	}
}
