package com.evnelio.common.models.response;

import com.evnelio.common.models.AccountResponse;
import com.evnelio.common.models.User;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The signed-in user returned by login and user/details (XML). It extends User so that posting it
 * on the EventBus reaches subscribers of User. accountRole is "LimitedAccount" or
 * "PendingApprovalAccount" for accounts with limitations; services lists the applications the
 * user may use; account is absent for plain owners.
 */
@Root(name = "user", strict = false)
public class UserResponse extends User {

	@Element(name = "firstName", required = false)
	public String firstName;

	@Element(name = "lastName", required = false)
	public String lastName;

	@Element(name = "email", required = false)
	public String email;

	@Element(name = "metrics", required = false)
	public String metrics;

	@Element(name = "accountRole", required = false)
	public String accountRole;

	@Element(name = "trustedInstaller", required = false)
	public Boolean trustedInstaller;

	@Element(name = "account", required = false)
	public AccountResponse account;

	@ElementList(name = "services", entry = "service", required = false)
	public List<String> services;

	public AccountResponse getAccount() {
		return account;
	}
}
