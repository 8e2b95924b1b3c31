/*
 * Handles one event element inside an enclosing OutlookTag in a JSP page. The container sets the
 * attribute strings, and doAfterBody captures the rendered body text. doEndTag then parses the
 * start and end times, checks them, copies everything into a new EventBean and passes it to the
 * ancestor's addEvent. Fields are reset by dropData afterwards, so a handler instance reused for
 * another event starts empty.
 */
package com.cj.outlook;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class EventTag extends BodyTagSupport
{
  private PageContext pageContext;
  private Tag parent;
  private String start = null;
  private String end = null;
  private String className = null;
  private String style = null;
  private String eventBackground = null;
  private String selectedEventBackground = null;
  private String eventMark = null;
  private String onClick = null;
  private String sBody="";

  public EventTag()
  {
  }

  public void setClassName(String value)
  {
    className = value;
  }

  public String getClassName()
  {
    return className;
  }

  public void setStyle(String value)
  {
    style = value;
  }

  public String getStyle()
  {
    return style;
  }

  public void setStart(String value)
  {
    start = value;
  }

  public String getStart()
  {
    return start;
  }

  public void setEnd(String value)
  {
    end = value;
  }

  public String getEnd()
  {
    return end;
  }

  public void setEventMark(String value)
  {
    eventMark = value;
  }

  public String getEventMark()
  {
    return eventMark;
  }
  public void setOnClick(String value)
  {
    onClick = value;
  }
  public String getOnClick()
  {
    return onClick;
  }
  public void setEventBackground(String value)
  {
    eventBackground = value;
  }
  public String getEventBackground()
  {
    return eventBackground;
  }
  public void setSelectedEventBackground(String value)
 {
    selectedEventBackground = value;
  }
  public String getSelectedEventBackground()
  {
    return selectedEventBackground;
  }
 public int doAfterBody() throws JspException
  {
    BodyContent body=getBodyContent();
    if (body!=null)
    {
       sBody=body.getString();
       // Clearing the buffer keeps the body from being written into the page at this spot; the
       // text travels only inside the EventBean.
       body.clearBody();
    }
    else
       sBody="";
    // SKIP_BODY means the body is evaluated only once.
    return (SKIP_BODY); 
  }

  public int doEndTag() throws JspException
  {
    OutlookTag parent = (OutlookTag) findAncestorWithClass(this,
	OutlookTag.class);
      // An event has nowhere to go without an OutlookTag ancestor, since that ancestor's addEvent
      // is where the event is delivered.
      if (parent==null)
	 throw new JspException("Event: could not find an ancestor Outlook");
     TimeBean startTime=getTimeBean(start);
      if (!validTimeBean(startTime))
      {
	  throw new JspException("Outlook: invalid value for start time");
      }
     TimeBean endTime=getTimeBean(end);
      if (!validTimeBean(endTime))
      {
	  throw new JspException("Outlook: invalid value for end time");
      }
      // The end must be strictly later than the start: 10:00-10:00 and 11:00-10:30 both fail,
      // while 9:45-10:15 passes the hour check and is never tested on minutes.
      if (endTime.getHour()<startTime.getHour())
	 throw new JspException("Outlook: invalid event interval start-end");
      if (endTime.getHour()==startTime.getHour() && endTime.getMinute()<=
                  startTime.getMinute())
	 throw new JspException("Outlook: invalid event interval start-end");
      EventBean event=new EventBean();
      event.setStart(startTime);
      event.setEnd(endTime);
      event.setStyle(style);
      event.setClassName(className);
      event.setEventMark(eventMark);
      event.setOnClick(onClick);
      event.setEventBackground(eventBackground);
      event.setSelectedEventBackground(selectedEventBackground);
      event.setBody(sBody); 
      parent.addEvent(event);
     // Resetting after delivery matters because attributes left from this event would otherwise
     // carry into the next use of the same instance.
     dropData();
    return (EVAL_PAGE); 
  }
 public void release()
  {
      dropData();
  }
  private void dropData()
  {
      start = null;
      end = null;
      className = null;
      style = null;
      eventBackground = null;
      selectedEventBackground = null;
      onClick=null;
      eventMark=null;
      sBody="";

  }

  public void setPageContext(PageContext value)
  {
    pageContext = value;
  }


  public void setParent(Tag value)
  {
    parent = value;
  }

  public Tag getParent()
  {
    return parent;

  }
 // parses "hh:mm" or "hh"; returns null for a leading or trailing colon
 private TimeBean getTimeBean(String value)
  {
    TimeBean bean=null;
    // For "9" no colon is found, which gives hour 9 and minute 0, while "9:30" splits into 9 and
    // 30. A null value throws NullPointerException here.
    int i=value.indexOf(":");
    if (i==0)
       return bean;
    if (i==value.length()-1)
       return bean;
    bean=new TimeBean();
    if (i<0)
    {
      bean.setHour(getInteger(value));
      bean.setMinute(0);
      return bean;
    }
   bean.setHour(getInteger(value.substring(0,i)));
   bean.setMinute(getInteger(value.substring(i+1)));
   return bean;
  }
 // -1 if the string is not a number
 private int getInteger(String s)
  {
     // Any parse failure, such as "9a", yields -1, which validTimeBean then rejects because it is
     // below zero.
     int value=-1;
     try
     {
     value=Integer.parseInt(s);
     }
     catch(Exception e){}
     return value;
  }
 private boolean validTimeBean(TimeBean t)
  {
    if (t==null)
       return false;
    if (t.getHour()<0)
       return false;
    // Hours from 0 to 24 inclusive and minutes from 0 to 59 are accepted.
    if (t.getHour()>24)
       return false;
    if (t.getMinute()<0)
       return false;
    if (t.getMinute()>=60)
       return false;
    return true;
  }

}
