/*
 * Static helpers that turn second counts into clock strings and build SimpleDateFormat instances,
 * either fixed to GMT+08 with the China locale or using the device's locale and zone.
 */
package app.common;

import app.ui.misc.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateFormats {

	/**
	 * Gives "0" for negative input. For example, 3725 gives hours 1, minutes 2, secs 5 and
	 * "01:02:05", and 125 gives "02:05". The hours field widens to the digit count once hours
	 * reach 100.
	 */
	public static String formatDuration(long seconds) {
		if (seconds < 0L) {
			return "0";
		}

		final long hours = seconds / 3600L;
		final long minutes = (seconds % 3600L) / 60L;
		long secs = seconds % 60L;

		if (hours > 0L) {
			final int dayDigits = hours < 100L ? 2 : (hours < 1000L ? 3
					: (hours < 10000L ? 4 : (int) (Math.log10(hours) + 1)));
			final String format = CommonUtils.concatWithInt("%0", dayDigits, "d:%02d:%02d");
			return String.format(Locale.getDefault(), format, hours, minutes, secs);
		} else {
			return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
		}
	}

	public static SimpleDateFormat newChinaDateFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return format;
	}

	public static SimpleDateFormat newLocalDateFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setTimeZone(TimeZone.getDefault());
		return format;
	}

	/**
	 * Shows at most 99 hours: 360000 seconds or more return "99:59:59", and 59 returns "00:59".
	 */
	public static String formatMinutes(int seconds) {//返回时分秒的时间
		if (seconds <= 0) {
			return "00:00";
		} else {
			int hour = 0, minute, second;
			minute = seconds / 60;
			if (minute >= 60) {
				hour = minute / 60;
				if (hour > 99) {
					return "99:59:59";
				}
				minute = minute % 60;
				second = seconds - hour * 3600 - minute * 60;
				return new StringBuilder().append(twoDigits(hour)).append(":").append(twoDigits(minute)).append(":")
						.append(twoDigits(second)).toString();
			}
			second = seconds % 60;
			return new StringBuilder().append(twoDigits(minute)).append(":").append(twoDigits(second)).toString();
		}
	}

	public static String twoDigits(int n) {
		// Only 0–9 are zero-padded; other values go through StringUtils.concatInt with an empty
		// prefix.
		return (n >= 0 && n < 10) ?"0"+Integer.toString(n) : StringUtils.concatInt("", n);
	}
}
