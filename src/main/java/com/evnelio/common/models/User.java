package com.evnelio.common.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The signed-in user as the XML user endpoints return it. UserResponse adds the account details;
 * this base holds the locale, which is all UserSessionManager needs when it receives a User event.
 */
@Root(name = "user", strict = false)
public class User {

	@Element(name = "locale", required = false)
	public String locale;

	public String getLocale() {
		return locale;
	}
}
