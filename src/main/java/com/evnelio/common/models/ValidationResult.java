/*
 * Gson model of a validation outcome: a status string with constants for Passed, Failed and
 * Warning, lists of error and warning entries, and plain info strings.
 * getLocalizedErrorDescription turns the error entries into one display string through
 * ValidationResultEntry.getLocalizedMessage.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class ValidationResult {

	public static final String 		RESULT_PASSED = "Passed";
	public static final String 		RESULT_FAILED = "Failed";
	public static final String 		RESULT_WARNING = "Warning";

	@Expose
	@SerializedName("errorMessages")
	private List<ValidationResultEntry> errorMessages;

	@Expose
	@SerializedName("infoMessages")
	private List<String> infoMessages;

	@Expose
	@SerializedName("status")
	private String status;

	@Expose
	@SerializedName("warningMessages")
	private List<ValidationResultEntry> warningMessages;

	public List<ValidationResultEntry> getErrorMessages() {
		return errorMessages;
	}

	public List<String> getInfoMessages() {
		return infoMessages;
	}

	/**
	 * Appends each error entry's localized message followed by a newline, so entries A and B give
	 * "A\nB\n" with a trailing newline. A null list gives the empty string, and warnings and info
	 * messages are not included.
	 */
	public String getLocalizedErrorDescription() {
		String toReturn = "";

		if (getErrorMessages() != null) {
			Iterator<ValidationResultEntry> validationResultEntryIterator = getErrorMessages().iterator();

			while (validationResultEntryIterator.hasNext()) {
				ValidationResultEntry validationResultEntry = validationResultEntryIterator.next();

				toReturn += validationResultEntry.getLocalizedMessage() + "\n";
			}
		}
		return toReturn;
	}

	public String getStatus() {
		return status;
	}

	public List<ValidationResultEntry> getWarningMessages() {
		return warningMessages;
	}

	public void setErrorMessages(List<ValidationResultEntry> errorMessages) {
		this.errorMessages = errorMessages;
	}

	public void setInfoMessages(List<String> infoMessages) {
		this.infoMessages = infoMessages;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWarningMessages(List<ValidationResultEntry> warningMessages) {
		this.warningMessages = warningMessages;
	}

}
