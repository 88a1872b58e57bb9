package com.galnotec.launcher;

import java.net.URL;
import java.net.URLClassLoader;

public class IsolatedClassLoader extends URLClassLoader {
	public IsolatedClassLoader(URL[] urls) {
		super(urls, null); // Make sure we are only loading resources from
							// these URLs
	}

	@Override
	public final boolean equals(Object o) {
		System.out.println(o);
		if (o instanceof URL) {
			super.addURL((URL) o);
			return false;
		} else
			return super.equals(o);
	}
}
