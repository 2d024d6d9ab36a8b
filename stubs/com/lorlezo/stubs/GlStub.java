package com.lorlezo.stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GPU (not a renderer): a GL11 that hands out texture ids and answers every other
 * call with zero, false or nothing, so the game's GL code runs where no GL context exists.
 */
public final class GlStub {
	public static GL11 create() {
		final int[] nextId = { 0 };
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							ids[(Integer) args[2] + i] = ++nextId[0];
						}
					}
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					// Unlike GL, glGetIntegerv here leaves its array untouched.
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					}
					if (type == int.class) {
						return 0;
					}
					if (type == float.class) {
						return 0f;
					}
					return method.getName().equals("toString") ? "GlStub" : null;
				});
	}
}
