/*
 * Builds a user record from a server map, keeping the user id and the display name read from the
 * nested meta map.
 */
package app.badge;

import app.card.packet.StringUtils;

import java.util.HashMap;

public class BadgeUser  {
	public String	userId, userName;
	public HashMap meta;

	public BadgeUser(HashMap card) {

		String email = StringUtils.asString(card.get("email"));
		String accesscode = StringUtils.asString(card.get("userKey"));

		long code_no=-1;
		try {
			code_no = Long.valueOf(String.valueOf(card.get("userKeyNumeric")));
		} catch (Exception e){
		}
		try {
			// userId is converted to decimal text when it arrives as an Integer; any other form
			// fails the cast and falls back to StringUtils.asString.
			userId = "" + ((Integer) card.get("userId")).intValue();
		} catch (Exception e) {
			userId = StringUtils.asString(card.get("userId"));
		}

		String siteId;
		try {
			siteId = "" + ((Integer) card.get("siteId")).intValue();
		} catch (Exception e) {
			siteId = StringUtils.asString(card.get("siteId"));
		}

		meta = StringUtils.asMap(card.get("meta"));
		userName = StringUtils.asString(meta.get("name"));
	}

}
