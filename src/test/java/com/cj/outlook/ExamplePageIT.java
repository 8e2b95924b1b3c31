package com.cj.outlook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Reads the example page from the Jetty that the build starts, so the descriptor and both tags
 * run as the container joins them.
 */
class ExamplePageIT {
	@Test
	void examplePageDrawsItsGridAndEvents() throws Exception {
		String html;
		try (InputStream in = URI.create("http://localhost:" + System.getProperty("it.port") + "/").toURL().openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("onclick=\"showTime(8,0,8,30)\"") && html.contains("onclick=\"showTime(13,30,14,0)\""));
		assertTrue(html.contains("left:0%;top:22px;width:100%;height:40px;"));
		assertTrue(html.contains("left:0%;top:81px;width:50%;height:60px;"));
		assertTrue(html.contains("left:50%;top:121px;width:50%;height:40px;"));
		assertTrue(html.contains("background-color:#E0FFE0;\"><div style=\"float:left;width:5px;height:100%;background-color:#008000;\"></div>"));
		assertTrue(html.contains(">Walk</div>"));
	}
}
