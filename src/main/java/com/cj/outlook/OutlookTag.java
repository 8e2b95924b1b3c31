/*
 * Renders a JSP body tag as an HTML day grid: a table with one labelled pair of rows per hour from
 * start through end, overlaid by absolutely positioned event boxes. doStartTag checks the start
 * and end attributes, and doAfterBody captures and clears the body. doEndTag sorts the events
 * gathered by addEvent and gives each a pixel top and height and a percentage left and width in
 * markEvents. It then writes the event divs, followed by the time table, to the page output.
 * Attributes and the event list live on the tag instance, and dropData resets them after each
 * doEndTag and on release.
 */
package com.cj.outlook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class OutlookTag extends BodyTagSupport {
	/**
	 * Set by setPageContext; doEndTag reads it for the request's User-Agent header and for the
	 * output writer.
	 */
	private PageContext pageContext = null;
	private Tag parent = null;
	
	private String width = "500px";
	/**
	 * start and end are hour numbers kept as strings; doStartTag requires both to parse into 0..24
	 * with start below end.
	 */
	private String start = "8";
	private String end = "23";
	private String className = null;
	private String style = null;
	private String defaultEventBackground = "#FFFFFF";
	private String defaultSelectedEventBackground = "#DCDCDC";
	private String cellBackground = "#FFFFD5";
	private String cellSelectedBackground = "#FFED95";
	private String cellBorder = "1px solid #F3E4B1";
	private String hourBorder = "1px solid #EAC098";
	private String defaultEventMark = "#0000FF";
	private String onClick = null;
	private String sBody = null;
	/**
	 * Holds at most five EventBeans accepted by addEvent and stays null until the first one, which
	 * lets doEndTag skip event output entirely.
	 */
	private ArrayList events = null;
	
	public OutlookTag() {
		super();
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getClassName() {
		return className;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}
	
	public String getStyle() {
		return style;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getWidth() {
		return width;
	}
	
	public void setStart(String start) {
		this.start = start;
	}
	
	public String getStart() {
		return start;
	}

	public void setEnd(String end) {
		this.end = end;
	}
	
	public String getEnd() {
		return end;
	}
	
	public void setDefaultEventMark(String defaultEventMark) {
		this.defaultEventMark = defaultEventMark;
	}
	
	public String getDefaultEventMark() {
		return defaultEventMark;
	}
	
	public void setCellBackground(String cellBackground) {
		this.cellBackground = cellBackground;
	}
	
	public String getCellBackground() {
		return cellBackground;
	}
	
	public void setCellSelectedBackground(String cellSelectedBackground) {
		this.cellSelectedBackground = cellSelectedBackground;
	}
	
	public String getCellSelectedBackground() {
		return cellSelectedBackground;
	}
	
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	
	public String getOnClick() {
		return onClick;
	}

	public void setDefaultEventBackground(String defaultEventBackground) {
		this.defaultEventBackground = defaultEventBackground;
	}
	
	public String getDefaultEventBackground() {
		return defaultEventBackground;
	}
	
	public void setDefaultSelectedEventBackground(String defaultSelectedEventBackground) {
		this.defaultSelectedEventBackground = defaultSelectedEventBackground;
	}
	
	public String getDefaultSelectedEventBackground() {
		return defaultSelectedEventBackground;
	}
	
	public void setCellBorder(String cellBorder) {
		this.cellBorder = cellBorder;
	}
	
	public String getCellBorder() {
		return cellBorder;
	}
	
	public void setHourBorder(String hourBorder) {
		this.hourBorder = hourBorder;
	}
	
	public String getHourBorder() {
		return hourBorder;
	}
	
	/**
	 * Clips the event to the start..end window by changing its own TimeBeans. With start 8 and end
	 * 23, 7:15–9:00 becomes 8:00–9:00 and 22:00–24:15 becomes 22:00–24:00, the end of the last row
	 * drawn. Events wholly outside the window, or empty after clipping, are ignored.
	 */
	public void addEvent(EventBean eb) {
		TimeBean s = eb.getStart();
		TimeBean e = eb.getEnd();
		// An unparseable attribute becomes -1 here; it is doStartTag that rejects such values.
		int iStart = getInteger(start);
		int iEnd = getInteger(end);
		// Drops events lying wholly before the window, such as 6:00–7:30. 7:00–8:00 passes this
		// check, but it is clipped to 8:00–8:00 and then dropped by the empty check below.
		if(s.getHour() < iStart && e.getHour() < iStart) return;
		// A start in hour iEnd is kept because the row for iEnd is drawn.
		if(s.getHour() > iEnd) return;
		if(s.getHour() < iStart) {
			s.setHour(iStart);
			s.setMinute(0);
		}
		if(e.getHour() > iEnd) {
			// The end moves to the hour after the last drawn row, so with end 24 this gives 25:00.
			e.setHour(iEnd + 1);
			e.setMinute(0);
		}
		if(s.getHour() > e.getHour()) return;
		if((s.getHour() == e.getHour()) && (s.getMinute() >= e.getMinute())) return;
		// -1 marks the event as not yet placed horizontally; markEvents assigns left only to
		// events still below zero.
		eb.setLeft(-1);
		if(events == null) events = new ArrayList();
		// Events after the fifth are dropped without notice.
		if(events.size() < 5) {
			events.add(eb);
		}
	}
	
	public int doStartTag() throws JspException {
		int iStart = getInteger(start);
		// getInteger returns -1 for a non-numeric value, so these range checks also reject
		// unparseable attributes.
		if(iStart < 0 || iStart > 24) throw new JspException("Outlook: invalid value for start time");
		int iEnd = getInteger(end);
		if(iEnd < 0 || iEnd > 24) throw new JspException("Outlook: invalid value for end time");
		if(iStart >= iEnd) throw new JspException("Outlook: invalid value for start - end interval");
		// EVAL_BODY_BUFFERED makes the container evaluate the body into a BodyContent, which
		// doAfterBody then reads.
		return EVAL_BODY_BUFFERED;
	}

	public int doAfterBody() throws JspException {
		BodyContent bc = this.getBodyContent();
		if(bc != null) {
			sBody = bc.getString();
			// Clearing the buffer keeps the body text out of the page output, and SKIP_BODY
			// evaluates the body only once.
			bc.clearBody();
		} else sBody = "";
		return (SKIP_BODY);
	}

	public int doEndTag() throws JspException {
		StringBuffer impl = new StringBuffer("");
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String userAgent = request.getHeader("User-Agent");
		boolean isMSIE = false;
		if (userAgent != null) {
			// This test alone decides whether markEvents uses a 20px or a 21px offset for the half
			// hour.
			isMSIE = (userAgent.indexOf("MSIE") >= 0);
		}
		int iStart = getInteger(start);
		int iEnd = getInteger(end);
		impl.append("<div");
		if(className != null) {
			impl.append(" class=\"");
			impl.append(className);
			impl.append("\"");
		}
		// Rewrites the style field itself, so "color:red" becomes "color:red;width:500px";
		// dropData below resets it so later use of the same instance starts from null.
		if(style == null)
			style = "width:" + width + ";font-size:8pt";
		else {
			if(!style.endsWith(";")) style += ";";
			style += "width:" + width;
		}
		impl.append(" style=\"");
		impl.append(style);
		impl.append("\"");
		impl.append(">\n");
		// A zero-height relative container placed before the table; event divs are absolutely
		// positioned inside it, so they overlay the table and sit 42px right of the 40px-wide hour
		// label cells.
		impl.append("<div style=\"border:0px none;position:relative;");
		impl.append("height:0px;padding-top:1px;margin-left:42px;margin-right:1px;\">");
	
		if(events != null) {
			// Order matters: markEvents positions events against the sorted list, and outputEvents
			// writes them in that order.
			sortEvents(events);
			markEvents(events, isMSIE);
			impl.append(outputEvents(events, isMSIE));
		}
		impl.append("</div>");
		impl.append("</div>");
		impl.append(drawTimeColumn(iStart, iEnd));
		try {
			pageContext.getOut().write(impl.toString());
		} catch(Exception ex) {
			// Any write failure is rethrown as a JspException that does not carry the original
			// exception.
			throw new JspException("Could not write data");
		}
		// Resets every attribute to its default and empties the event list, so a reused handler
		// does not carry values into its next invocation.
		dropData();
		return EVAL_PAGE;
	}

	/**
	 * Draws iEnd - iStart + 1 hours, each as two 20px half-hour rows beside a 40px label cell
	 * spanning both; 8 and 23 give 16 hours ending at 24:00. The first half uses cellBorder and
	 * the second uses hourBorder, and each cell holds a 19px div.
	 */
	private String drawTimeColumn(int iStart, int iEnd) {
		StringBuffer impl = new StringBuffer("");
		impl.append("<table style=\"table-layout:fixed;border:1px solid black;width:" + width + "\" cellpadding=\"0\" cellspacing=\"0\">");
		for(int i = iStart; i <= iEnd; i++) {
			impl.append("<tr>");
			impl.append("<td rowspan=\"2\" align=\"right\" style=\"border:1px solid #C0C0C0;font-family:Arial;font-size:16pt");
			impl.append(";background-color:#ECE9D8;cursor:default;height:");
			int height = 20 * 2;
			impl.append(height);
			impl.append("px;width:40px\">");
			impl.append("<span style=\"padding: 4px;\">" + i + "</span>");
			impl.append("</td>");
			
			impl.append("<td");
			if(onClick != null) {
				// The handler receives start and end as hour, minute pairs: (i,0,i,30) for the
				// first half hour and (i,30,i+1,0) for the second.
				impl.append(" onclick=\"" + onClick + "(" + i + ",0," + i + ",30)\"");
			}
			impl.append(" onMouseOver=\"this.style.backgroundColor='");
			impl.append(cellSelectedBackground);
			impl.append("';\" onMouseOut=\"this.style.backgroundColor='");
			impl.append(cellBackground);
			impl.append("';\"");
			impl.append(" style=\"border-bottom:");
			impl.append(cellBorder);
			impl.append(";cursor:pointer;background-color:");
			impl.append(cellBackground);
			impl.append(";height:");
			height = 20;
			impl.append(height);
			impl.append("px\">");
			impl.append("<div style=\"");
			height--;
			impl.append("display:block;height:" + height + "px;\">&nbsp;</div></td>");
			impl.append("</tr>");
			impl.append("<tr>");
			impl.append("<td");
			if(onClick != null) {
				impl.append(" onclick=\"" + onClick + "(" + i + ",30," + (i+1) + ",0)\"");
			}
			impl.append(" onMouseOver=\"this.style.backgroundColor='");
			impl.append(cellSelectedBackground);
			impl.append("';\" onMouseOut=\"this.style.backgroundColor='");
			impl.append(cellBackground);
			impl.append("';\"");
			impl.append(" style=\"border-bottom:");
			impl.append(hourBorder);
			impl.append(";cursor:pointer;background-color:");
			impl.append(cellBackground);
			impl.append(";height:");
			height = 20;
			impl.append(height);
			impl.append("px\">");
			impl.append("<div style=\"");
			height--;
			impl.append("display:block;height:" + height + "px;\">&nbsp;</div></td>");
			impl.append("</tr>");
		}
		impl.append("</table>");
		return impl.toString();
	}
	
	// Earlier start first; for equal starts, the later-ending event comes first.
	private void sortEvents(ArrayList alEvents) {
		Collections.sort(alEvents, new Comparator() {
			public int compare(Object o1, Object o2) {
				EventBean eb = (EventBean) o1;
				EventBean eb1 = (EventBean) o2;
				TimeBean start = eb.getStart();
				TimeBean start1 = eb1.getStart();
				if(start.sameTime(start1)) {
					TimeBean end = eb.getEnd();
					TimeBean end1 = eb1.getEnd();
					if(end.beforeTime(end1))
						return (1);
					else if(end.afterTime(end1))
						return (-1);
					else
						return (0);
				}else {
					// The starts differ here, so afterTime means strictly later and this branch
					// never returns 0.
					if(start.afterTime(start1))
						return (1);
					else
						return (-1);
				}
			}});
	}
	
	/**
	 * Takes events in sorted order and fills a missing onClick and missing colors from the tag
	 * defaults. It then sets pixel top and height, gathers the events overlapping the current one
	 * into a group and splits 100% evenly among them. An event's left is fixed by the first group
	 * that places it.
	 */
	private void markEvents(ArrayList alEvents, boolean isMSIE) {
		for(Iterator it = alEvents.iterator(); it.hasNext();) {
			EventBean eb = (EventBean) it.next();
			if(eb.getOnClick() == null) eb.setOnClick(onClick);
			if(eb.getEventBackground() == null) eb.setEventBackground(defaultEventBackground);
			if(eb.getSelectedEventBackground() == null) eb.setSelectedEventBackground(defaultSelectedEventBackground);
			if(eb.getEventMark() == null) eb.setEventMark(defaultEventMark);
			int top = 1;
			// Integer.parseInt cannot fail here once doStartTag has validated start. top is 1 plus
			// 40px per full hour after start, so start 8 and an event at 10:45 give 1 + 80 = 81,
			// then 101 (MSIE) or 102 after the half-hour offset.
			for(int i = Integer.parseInt(start); i < eb.getStart().getHour(); i++) {
				top += 20 * 2;
			}
			int iMin = eb.getStart().getMinute();
			if(iMin >= 30) {
				if(isMSIE) top += 20; else top += 20 + 1;
			}
			eb.setTop(top);
			int iMinutes = eb.getTimeInMinutes();
			// Rounds the minute count up to whole 30-minute slots of 20px: 45 minutes gives 2
			// slots, 40px.
			int iCount = iMinutes / 30;
			if(iCount*30 != iMinutes) iCount++;
			eb.setHeight(20*iCount);
			eb.setCounter(0);
			Iterator it1 = alEvents.iterator();
			ArrayList sameTimeEvents = new ArrayList();
			while(it1.hasNext()) {
				EventBean eb1 = (EventBean) it1.next();
				// eb1 joins the group if it is eb itself, if the group is empty, or if it
				// intersects a member. Once the group has more than one member, members at the
				// same time as eb are skipped for that test. The counter rises exactly when an
				// event joins, so it equals the group size.
				if(eb.intersectWithoutTouching(eb1)) {
					boolean bIntersect = false;
					for(Iterator it2 = sameTimeEvents.iterator(); it2.hasNext();) {
						EventBean eb2 = (EventBean) it2.next();
						if((sameTimeEvents.size() > 1)&&(eb2.sameTime(eb)))
							continue;
						if(eb2.intersectWith(eb1)) {
							bIntersect = true;
							break;
						}
					}
					if(bIntersect || (eb.equals(eb1))||(sameTimeEvents.size() == 0)) {
						eb.setCounter(eb.getCounter() + 1);
						sameTimeEvents.add(eb1);
					}
				}
			}
			
			if(eb.getCounter() == 0)
				eb.setCounter(1);
				
			int sameCount = sameTimeEvents.size();
			if(sameCount > 0) {
				// A group of three gives an iStep of 33, so lefts of 0, 33 and 66, and a width of
				// 100 / 3 = 33 for members without a positive width.
				int iStep = 100 / sameCount;
				int idx = 0;
				for(Iterator it2 = sameTimeEvents.iterator(); it2.hasNext();) {
					EventBean eb2 = (EventBean) it2.next();
					if(eb2.getLeft() < 0) 
						eb2.setLeft(idx*iStep);
					if(eb2.getWidth() <= 0)
						eb2.setWidth(100 / eb.getCounter());
					idx++;
				}
			}
	
			if(eb.getWidth() <= 0)
				eb.setWidth(100/eb.getCounter());
			// Clamps the box to the right edge: left 66 with width 50 becomes width 34.
			if((eb.getLeft() + eb.getWidth()) > 100)
				eb.setWidth(100 - eb.getLeft());
		}
	}
	
	private int getPixelWidth(String width) {
		String w = width;
		if(w.endsWith("px") || w.endsWith("pt") || w.endsWith("em"))
			w = w.substring(0, w.length() - 2);
		try {
			Integer.parseInt(w);
		} catch(Exception ex) {
		}
		return 500;
	}
	
	private String outputEvents(ArrayList alEvents, boolean isMSIE) {
		StringBuffer impl = new StringBuffer("");
		for(Iterator it = alEvents.iterator(); it.hasNext();) {
			EventBean eb = (EventBean) it.next();
			impl.append(outputEvent(eb, isMSIE));
		}
		return impl.toString();
	}
	
	/**
	 * Builds a gray absolute outer box around an inner box that is 2px shorter with a 1px top
	 * margin, so gray shows as a frame. The inner box holds a 5px mark strip, a 2px gap and the
	 * content div. A class takes precedence over a style, and with neither a default padding style
	 * is used.
	 */
	private String outputEvent(EventBean eb, boolean isMSIE) {
		StringBuffer impl = new StringBuffer("");
		impl.append("<div");
		if(eb.getOnClick() != null) {
			// The handler receives the clipped start and end hours and minutes.
			impl.append(" onclick=\"" + eb.getOnClick() + "(" 
				+ eb.getStart().getHour() + "," + eb.getStart().getMinute() +
				"," + eb.getEnd().getHour() + "," + eb.getEnd().getMinute() +");\"");
		}
		// firstChild is the inner box, since nothing is written between the two opening tags;
		// hover recolors it and mouseout restores eventBackground.
		impl.append(" onmouseover=\"this.firstChild.style.backgroundColor='" + eb.getSelectedEventBackground() + "';\"");
		impl.append(" onmouseout=\"this.firstChild.style.backgroundColor='" + eb.getEventBackground() + "';\"");
		impl.append(" style=\"position:absolute;font-family:Arial;cursor:pointer;");
		impl.append("left:" + eb.getLeft() + "%;top:" + eb.getTop() + "px;width:" + eb.getWidth() + "%;height:" + eb.getHeight() + "px;");
		impl.append("background-color:gray;\">");
		impl.append("<div");
		impl.append(" style=\"border-left:1px solid gray;border-right:1px solid gray;margin-top:1px;display:block;height:");
		int height = eb.getHeight() - 2;
		impl.append(height + "px;overflow:hidden;background-color:");
		impl.append(eb.getEventBackground() + ";\">");
		impl.append("<div style=\"float:left;width:5px;height:100%;background-color:");
		impl.append(eb.getEventMark());
		impl.append(";\"></div>");
		impl.append("<div style=\"float:left;width:2px;height:100%;\"></div>");
		impl.append("<div");
		if(eb.getClassName() != null)
			impl.append(" class=\"" + eb.getClassName() + "\"");
		else if(eb.getStyle() != null)
			impl.append(" style=\"" + eb.getStyle() + "\"");
		else
			impl.append(" style=\"overflow:auto;padding:2px;\"");
		impl.append(">");
		impl.append(eb.getBody());
		impl.append("</div>");
		impl.append("</div></div>");
		return impl.toString();
	}
	
	public void release() {
		dropData();
	}
	
	private void dropData() {
		width = "500px";
		start = "8";
		end = "23";
		className = null;
		style = null;
		defaultEventBackground = "white";
		defaultSelectedEventBackground = "#DCDCDC";
		cellBackground = "#FFFFD5";
		cellSelectedBackground = "#FFED95";
		cellBorder = "1px solid #F3E4B1";
		hourBorder = "1px solid #EAC098";
		defaultEventMark = "#0000FF";
		onClick = null;
		sBody = null;
		events = null;
	}
	
	/**
	 * Stored in this class's own field, which doEndTag reads.
	 */
	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}
	
	public void setParent(Tag parent) {
		this.parent = parent;
	}

	public Tag getParent() {
		return this.parent;
	}
	
	/**
	 * Returns -1 for null or non-numeric input, which doStartTag's 0..24 check rejects.
	 */
	private int getInteger(String value) {
		try {
			return Integer.parseInt(value);
		} catch(Exception ex) {
			return -1;
		}
	}
}
