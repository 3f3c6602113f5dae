/*
 * Declares the formatting side of a date format. It renders epoch milliseconds, a Date or a
 * Calendar as text, either as a new String or appended to a StringBuffer the caller supplies.
 */
package com.lorvivel.trustify.libs.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePrinter
{
  public abstract String format(long millis);
  public abstract String format(Date date);
  public abstract String format(Calendar calendar);
  public abstract StringBuffer format(long millis, StringBuffer buf);
  public abstract StringBuffer format(Date date, StringBuffer buf);
  public abstract StringBuffer format(Calendar calendar, StringBuffer buf);
  public abstract String getPattern();
  public abstract TimeZone getTimeZone();
  public abstract Locale getLocale();
  /**
   * Has the same shape as java.text.Format's format method: it takes an untyped value and a
   * FieldPosition.
   */
  public abstract StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);
}
