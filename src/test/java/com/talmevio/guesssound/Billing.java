package com.talmevio.guesssound;

import com.talmevio.stub.BillingService;

import java.lang.reflect.Field;

/** Test code's hold on the billing stand-in: sets whether its purchases come back paid. */
final class Billing {
	static void paid(boolean paid) {
		try {
			Field field = BillingService.class.getDeclaredField("sPaid");
			field.setAccessible(true);
			field.setBoolean(null, paid);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
