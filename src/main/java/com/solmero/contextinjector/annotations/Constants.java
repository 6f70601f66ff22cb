package com.solmero.contextinjector.annotations;

public class Constants {
	/**
	 * Appends the injector suffix to the given class name.
	 */
	public static String withInjectorSuffix(String className) {
		// Example: "Foo" becomes "Foo_Injector"; a null className throws NullPointerException.
		return className.concat("_Injector");
	}

}
