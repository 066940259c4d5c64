/*
 * Holds service-center status from a remote call and uses it to pick the contact-hours message and
 * the call icon. fetch parses a JSON reply into the singleton's fields, and isFetched reports
 * whether any of them is set. getAvailabilityMessage chooses a message from the current day and
 * time and records isClosedHours. A server message replaces that choice when its flag is on and it
 * is non-empty. getDrawableRes reads isClosedHours as left by the latest getAvailabilityMessage
 * call, or false before any call.
 */
package be.alrator.android.partenamut.managers;

import android.content.Context;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.network.KsoapClient;
import be.alrator.android.partenamut.util.AppUtils;
import be.alrator.android.partenamut.util.PAResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCenterAvailabilityManager {

	/**
	 * Parses the From and Until dates.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static final int AVAILABILITY_CLOSED = 0;
	private static final int AVAILABILITY_OPEN = 2;

	private static ServiceCenterAvailabilityManager instance;

	private String message;
	private Integer availability;
	private Date from;
	private Date until;
	private Boolean messageActive;
	private boolean isClosedHours;

	/**
	 * Lazily creates one shared instance, so fetched state is seen by every caller.
	 */
	public static ServiceCenterAvailabilityManager getInstance() {
		if (instance == null) {
			instance = new ServiceCenterAvailabilityManager();
		}
		return instance;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getAvailability() {
		return availability;
	}

	public void setAvailability(Integer availability) {
		this.availability = availability;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}

	public boolean isMessageActive() {
		return messageActive;
	}

	public void setMessageActive(boolean active) {
		this.messageActive = active;
	}

	/**
	 * Becomes true once a response with its message, availability and message flag was read.
	 */
	public boolean isFetched() {
		return message != null || messageActive != null || availability != null
				|| from != null || until != null;
	}

	public void fetch(Context c) {
		// Without a network connection, no request is sent and all earlier state stays as it was.
		if (!AppUtils.hasNetworkConnection(c)) {
			return;
		}

		KsoapClient.getInstance().getServiceCenterAvailability(
				new PAResponseCallback() {

					@Override
					public void onSuccess(String message, int statusCode) {
						super.onSuccess(message, statusCode);

						try {
							JSONObject object = new JSONObject(message);
							// Both numbers are read before any field is set, so an answer missing
							// one of them leaves the earlier state whole.
							int availability = object.getInt("Availability");
							boolean messageActive = object.getInt("MessageActive") == 1;
							// getString throws on a missing key before any setter runs.
							setMessage(object.getString("Message"));

							setAvailability(availability);
							setMessageActive(messageActive);

							try {
								// A missing or unparsable date is skipped silently and leaves the
								// earlier value.
								setFrom(DATE_FORMAT.parse(object
										.getString("From")));
							} catch (Exception e) {
							}
							try {
								setUntil(DATE_FORMAT.parse(object
										.getString("Until")));
							} catch (Exception e) {
							}
						} catch (JSONException e) {
						}

					}

				});
	}

	public String getAvailabilityMessage(Context c) {

		Calendar calendar = Calendar.getInstance();

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		Calendar early = Calendar.getInstance();
		Calendar late = Calendar.getInstance();

		early.set(Calendar.HOUR_OF_DAY, 8);
		early.set(Calendar.MINUTE, 30);
		early.set(Calendar.SECOND, 0);

		late.set(Calendar.SECOND, 0);

		String message;
		// On Monday to Thursday the open window runs from 8:30 to 16:00 when IS_PARTENAMUT is set,
		// otherwise to 17:30. Both ends are exclusive.
		if (dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.THURSDAY) {
			if (Partenamut.IS_PARTENAMUT) {
				late.set(Calendar.HOUR_OF_DAY, 16);
				late.set(Calendar.MINUTE, 00);
			} else {
				late.set(Calendar.HOUR_OF_DAY, 17);
				late.set(Calendar.MINUTE, 30);
			}

			if (calendar.getTime().after(early.getTime())
					&& calendar.getTime().before(late.getTime())) {
				message = c.getString(R.string.contact_infos_mon_thu);
				isClosedHours = false;

			} else {
				message = c.getString(R.string.contact_infos_sun);
				isClosedHours = true;
			}
		} else if (dayOfWeek == Calendar.FRIDAY) {

			// On Friday only the closing hour changes, to 12 or 17.
			if (Partenamut.IS_PARTENAMUT) {
				late.set(Calendar.HOUR_OF_DAY, 12);
			} else {
				late.set(Calendar.HOUR_OF_DAY, 17);
			}

			if (calendar.getTime().after(early.getTime())
					&& calendar.getTime().before(late.getTime())) {
				message = c.getString(R.string.contact_infos_fri);
				isClosedHours = false;

			} else {
				message = c.getString(R.string.contact_infos_sun);
				isClosedHours = true;
			}
		} else if (dayOfWeek == Calendar.SATURDAY) {
			// With IS_PARTENA set, Saturday shows the Saturday text but still counts as closed
			// hours.
			if (Partenamut.IS_PARTENA) {
				message = c.getString(R.string.contact_infos_sat);
				isClosedHours = true;
			} else {
				// Otherwise Saturday is open between 9:00 and 12:00.
				early.set(Calendar.HOUR_OF_DAY, 9);
				early.set(Calendar.MINUTE, 0);

				late.set(Calendar.HOUR_OF_DAY, 12);
				late.set(Calendar.MINUTE, 0);

				if (calendar.getTime().after(early.getTime())
						&& calendar.getTime().before(late.getTime())) {
					message = c.getString(R.string.contact_infos_sat);
					isClosedHours = false;

				} else {
					message = c.getString(R.string.contact_infos_sun);
					isClosedHours = true;
				}
			}
		} else {
			// Sunday is always closed.
			message = c.getString(R.string.contact_infos_sun);
			isClosedHours = true;

		}

		// The server text replaces only the message; isClosedHours keeps the value computed above.
		if (isFetched() && messageActive && this.message != null
				&& !this.message.isEmpty()) {
			message = this.message;
		}

		return message;
	}

	public int getDrawableRes() {

		Calendar calendar = Calendar.getInstance();

		// Once fetched, an availability of AVAILABILITY_CLOSED or closed hours gives the
		// not-available icon. Before that, only closed hours do.
		if (isFetched()) {

			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if (Partenamut.IS_PARTENAMUT) {
				if (availability == AVAILABILITY_CLOSED || isClosedHours) {
					return R.drawable.ic_call_sc_not_available;
				}

			} else {
				if (availability == AVAILABILITY_CLOSED || isClosedHours) {
					return R.drawable.ic_call_sc_not_available;
				}
			}

		} else if (isClosedHours) {
			return R.drawable.ic_call_sc_not_available;
		}

		return R.drawable.ic_call_sc_available;
	}
}
