/*
 * Tests the outlook and event tags against Spring's mock page context by giving each tag the
 * setters and lifecycle calls a JSP container would, then reading the HTML written to the shared
 * mock response. The outlook must be opened before any event so that the event has its parent, and
 * closed last, after which the response holds all the markup. Positions are asserted as pixel
 * offsets from the first hour, so changing the row height or borders changes many expectations.
 */
package com.cj.outlook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.jsp.JspException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives the two tags in the order a JSP container calls them.
 */
class OutlookTagTest {
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();
	/**
	 * All tags share this page, so they write into one response, and request headers set by a test
	 * reach them.
	 */
	private final MockPageContext page = new MockPageContext(new MockServletContext(), request, response);
	private final OutlookTag outlook = new OutlookTag();

	private void open() throws JspException {
		outlook.setPageContext(page);
		outlook.doStartTag();
	}

	// A null body is an empty tag, for which the container calls no doAfterBody.
	private void event(EventTag tag, String start, String end, String body) throws JspException {
		tag.setPageContext(page);
		tag.setParent(outlook);
		tag.setStart(start);
		tag.setEnd(end);
		tag.doStartTag();
		if (body != null) {
			tag.setBodyContent(new MockBodyContent(body, response));
			tag.doInitBody();
			tag.doAfterBody();
		}
		tag.doEndTag();
	}

	/**
	 * Runs the outlook's after-body and end calls, then returns everything written to the
	 * response, including output from earlier calls.
	 */
	private String close() throws Exception {
		outlook.doAfterBody();
		outlook.doEndTag();
		return response.getContentAsString();
	}

	private static int count(String html, String part) {
		// A limit of -1 keeps trailing empty pieces, so a match at the very end still counts, and
		// quote makes parentheses and dots literal. For example, "a;b;" split on ";" gives three
		// pieces, so two matches.
		return html.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void dayGridDrawsEveryHourFromStartToEndWithHalfHourCells() throws Exception {
		outlook.setClassName("day");
		outlook.setOnClick("pick");
		outlook.setCellBackground("#111111");
		outlook.setHourBorder("2px dashed red");
		open();
		String html = close();
		assertTrue(html.startsWith("<div class=\"day\" style=\"width:500px;font-size:8pt\">"));
		// With the default window, each hour from 8 to 23 gets one label, sixteen in all, and the
		// last half-hour cell ends at 24:00.
		assertEquals(16, count(html, "<span style=\"padding: 4px;\">"));
		assertTrue(html.contains(">8</span>") && html.contains(">23</span>"));
		assertTrue(html.contains("onclick=\"pick(8,0,8,30)\"") && html.contains("onclick=\"pick(23,30,24,0)\""));
		assertTrue(html.contains("border-bottom:2px dashed red;cursor:pointer;background-color:#111111;"));
	}

	@ParameterizedTest
	@CsvSource({"x,23", "25,30", "8,25", "8,y", "12,12"})
	void outlookRejectsBadStartOrEnd(String start, String end) {
		// The cases fail by a non-number, an hour past 24, or an end equal to the start.
		outlook.setStart(start);
		outlook.setEnd(end);
		assertThrows(JspException.class, this::open);
	}

	@Test
	void eventsTakeTheirOwnOrTheOutlookValuesAndEmptyBodiesDrawNothing() throws Exception {
		outlook.setOnClick("pick");
		outlook.setDefaultEventMark("#123456");
		open();
		event(new EventTag(), "13", "13:20", null);
		EventTag reused = new EventTag();
		reused.setEventMark("#00FF00");
		reused.setClassName("c");
		reused.setStyle("color:red");
		event(reused, "9", "10", "Talk");
		// The reused tag is expected to keep only what is set again: its second drawing shows the
		// blue style with the outlook's default mark and no class c.
		reused.setStyle("color:blue");
		event(reused, "11:30", "12", null);
		String html = close();
		assertTrue(html.contains("left:0%;top:41px;width:100%;height:40px;"));
		assertTrue(html.contains("background-color:#00FF00;\"></div><div style=\"float:left;width:2px;height:100%;\"></div><div class=\"c\">Talk</div>"));
		assertTrue(html.contains("onclick=\"pick(11,30,12,0);\""));
		assertTrue(html.contains("top:142px;width:100%;height:20px;"));
		assertTrue(html.contains("background-color:#123456;\"></div><div style=\"float:left;width:2px;height:100%;\"></div><div style=\"color:blue\"></div>"));
		assertTrue(html.contains("<div style=\"overflow:auto;padding:2px;\"></div>"));
		// Unset attributes must leave no literal null in the markup.
		assertFalse(html.contains("null"));
	}

	@ParameterizedTest
	@CsvSource({":30,10", "9,10:", "ab,10", "9,25", "9,9:60", "10,9", "9:15,9:15"})
	void eventRejectsBadTimesAndAnEndNotAfterItsStart(String start, String end) throws Exception {
		open();
		// open runs outside the lambda so that only the event's own checks can throw.
		assertThrows(JspException.class, () -> event(new EventTag(), start, end, "x"));
	}

	@Test
	void eventOutsideAnOutlookFailsThePage() {
		EventTag tag = new EventTag();
		// With no page context and a null parent, doEndTag alone must throw.
		tag.setParent(null);
		tag.setStart("9");
		tag.setEnd("10");
		assertThrows(JspException.class, tag::doEndTag);
	}

	@ParameterizedTest
	@CsvSource({
		"'Mozilla/5.0 (X11; Linux x86_64)', 10:45, 11:30, top:102px;width:100%;height:40px;",
		"'Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)', 10:45, 11:30, top:101px;width:100%;height:40px;",
		"'Mozilla/5.0 (X11; Linux x86_64)', 10:29, 10:31, top:81px;width:100%;height:20px;"})
	void eventTopFollowsItsStartAndHeightRoundsUpToHalfHours(String userAgent, String start, String end, String layout) throws Exception {
		// The tag reads this header; the IE 6 agent places the same 10:45 event one pixel higher.
		request.addHeader("User-Agent", userAgent);
		open();
		event(new EventTag(), start, end, "x");
		// Height rounds up to whole half-hours of 20 px: 10:45 to 11:30 is 45 minutes, two halves,
		// 40 px; 10:29 to 10:31 is two minutes and still gives one half, 20 px.
		assertTrue(close().contains(layout));
	}

	@Test
	void eventsAreClippedToTheWindowAndOnlyTheFirstFiveKept() throws Exception {
		open();
		event(new EventTag(), "7:15", "9", "early");
		event(new EventTag(), "5", "7", "outside");
		event(new EventTag(), "23", "24:15", "late");
		for (String body : new String[] {"a", "b", "c", "sixth"}) event(new EventTag(), "12", "13", body);
		String html = close();
		// The events kept are early, late, a, b and c; outside lies wholly before 8, and sixth is
		// past the limit of five.
		assertEquals(5, count(html, "position:absolute"));
		// 7:15 to 9 is cut to 8 to 9, giving top 1 and a height of 40; 23 to 24:15 ends at 24,
		// giving top 1 + 15 × 40 = 601.
		assertTrue(html.contains("top:1px;width:100%;height:40px;"));
		assertTrue(html.contains("top:601px;width:100%;height:40px;"));
		assertFalse(html.contains("outside") || html.contains("sixth"));
	}

	@Test
	void overlappingEventsShareTheWidthAndTouchingOnesDoNot() throws Exception {
		open();
		event(new EventTag(), "9", "11", "A");
		event(new EventTag(), "9:30", "11", "B");
		event(new EventTag(), "10", "12", "C");
		event(new EventTag(), "12", "13", "D");
		String html = close();
		// A, B and C overlap pairwise, so each takes a third at lefts 0, 33 and 66; D starts
		// exactly when C ends and keeps the full width.
		assertTrue(html.contains("left:0%;top:41px;width:33%;"));
		assertTrue(html.contains("left:33%;top:62px;width:33%;"));
		assertTrue(html.contains("left:66%;top:81px;width:33%;"));
		assertTrue(html.contains("left:0%;top:161px;width:100%;"));
	}
}
