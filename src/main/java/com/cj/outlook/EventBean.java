/*
 * Holds one calendar event: its start and end TimeBean, styling and click strings, a body, and
 * layout numbers (width, height, top, left, counter) that other code sets. Beyond the accessors,
 * it computes the event's length in minutes and compares the time spans of two events. A
 * comparison either tests for an identical span or tests for overlap, and intersectWithoutTouching
 * first rules out events that meet end to start before deferring to intersectWith.
 */
package com.cj.outlook;

/**
 *  begin time of event
 *  end time of event
 *  class name/style sheets
 *  event mark
 *  on event
 *  body
 *  event background
 *  selected event background
 */

public class EventBean
{
  private TimeBean start;
  private TimeBean end;
  private String className = null;
  private String style = null;
  private String eventBackground = null;
  private String selectedEventBackground = null;
  private String eventMark = null;
  private String onClick = null;
  private int width;
  private int height;
  private int top;
  private int left;
  private int counter;
  private String body=null;

  public EventBean()
  {
  }

  public void setStart(TimeBean start)
  {
    this.start = start;
  }

  public TimeBean getStart()
  {
    return start;
  }

  public void setEnd(TimeBean end)
  {
    this.end = end;
  }

  public TimeBean getEnd()
  {
    return end;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public String getClassName()
  {
    return className;
  }

  public void setStyle(String style)
  {
    this.style = style;
  }

  public String getStyle()
  {
    return style;
  }

  public void setBody(String value)
  {
    body=value;
  }

  public String getBody()
  {
    return body;
  }

  public void setOnClick(String value)
  {
    onClick=value;
  }

  public String getOnClick()
  {
    return onClick;
  }

  public void setEventBackground(String value)
  {
    eventBackground=value;
  }

  public String getEventBackground()
  {
    return eventBackground;
  }

  public void setSelectedEventBackground(String value)
  {
    selectedEventBackground=value;
  }

  public String getSelectedEventBackground()
  {
    return selectedEventBackground;
  }

  public void setEventMark(String value)
  {
    eventMark=value;
  }

  public String getEventMark()
  {
    return eventMark;
  }

  public void setWidth(int value)
  {
    width=value;
  }

  public int getWidth()
  {
    return width;
  }

  public void setHeight(int value)
  {
    height=value;
  }

  public int getHeight()
  {
    return height;
  }

  public int getTop()
  {
    return top;
  }

  public void setTop(int value)
  {
    top=value;
  }

  public int getLeft()
  {
    return left;
  }

  public void setLeft(int value)
  {
    left=value;
  }

/**
 * @return duration of the event in minutes
 */
  public int getTimeInMinutes()
  {
    // Converts both ends to minutes since midnight and subtracts them; for 9:30 to 11:15 that is
    // 675 - 570 = 105. Both start and end must be set, or this throws NullPointerException.
    return end.getHour()*60+end.getMinute()-start.getHour()*60-
	start.getMinute();
  }

  public void setCounter(int value)
  {
    counter=value;
  }

  public int getCounter()
  {
    return counter;
  }

public boolean sameTime(EventBean e)
{
   TimeBean s=e.getStart();
   TimeBean en=e.getEnd();
   // True only when both the starts and the ends match; a shared start alone is not enough.
   return start.sameTime(s) && end.sameTime(en);
}

public boolean intersectWith(EventBean e)
{
   TimeBean s=e.getStart();
   TimeBean en=e.getEnd();
   // The checks run in order and the first match wins: the other event's start or end falls
   // strictly inside this one, this one lies strictly inside the other, the two share one endpoint
   // while this one stays inside the other, or the two spans are identical.
   if (s.moreThan(start) && s.lessThan(end))
      return true;
   if (en.moreThan(start) && en.lessThan(end))
      return true;
   if (start.moreThan(s) && end.lessThan(en))
      return true;
   if (start.sameTime(s) && end.lessThan(en))
      return true;
   if (start.moreThan(s) && end.sameTime(en))
      return true;
   if (s.sameTime(start) && en.sameTime(end))
      return true;
   return false;
}

/**
 * Like intersectWith, but events that only touch at one end do not intersect.
 */
public boolean intersectWithoutTouching(EventBean e)
{
   // One event ending exactly when the other begins, such as 9:00-10:00 and 10:00-11:00, is
   // rejected here before intersectWith runs.
   if (start.sameTime(e.getEnd()))
      return false;
   if (end.sameTime(e.getStart()))
      return false;
   return intersectWith(e);
}

}
