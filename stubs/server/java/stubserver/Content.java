/*
 * Stand-in for the app's content and account server: the content answers (test.php?ctl=...),
 * computed from the request and the data files url_list.xml, system.xml, categories.xml,
 * items.xml, specials.xml, events.xml and weather.xml. StubServer lists the requests.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Request;
import stubserver.StubServer.Xml;

final class Content {

	/** Parameters that never filter a search. */
	private static final Set<String> NOT_FILTERS = Set.of("ctl", "page", "num", "referrer", "search_word", "content_id");

	static Answer answer(Request req) throws Exception {
		String ctl = req.get("ctl");
		switch (ctl == null ? "" : ctl) {
		case "url_list":
			return Answer.xml(new Xml(req).node(StubServer.load("url_list.xml")));
		case "special_list":
			return specialList(req);
		case "category_list":
			return categoryList(req);
		case "category_search":
			return search(req, req.get("search_word"), false);
		case "action_search":
			return search(req, req.get("query"), true);
		case "category_detail":
			return detail(req, req.get("content_id"));
		case "special_top":
			return specialTop(req);
		case "calendar_search":
			return calendar(req);
		case "weather":
			return weather(req);
		case "weather_weekly":
			return weekly(req);
		case "notification":
			return Answer.xml(new Xml(req).open("ROOT").text("RESULT", req.get("regist_id") != null ? "ok" : "ng").close("ROOT"));
		default:
			return Answer.text(404, "unknown ctl: " + ctl);
		}
	}

	// ---------------------------------------------------------------- top page data

	private static Answer categoryList(Request req) throws Exception {
		Answer a = Answer.xml(new Xml(req).node(StubServer.load("categories.xml")));
		long time = StubServer.dataFile("categories.xml").lastModified();
		a.headers.put("Last-Modified", StubServer.httpDate(time / 1000 * 1000));
		return a;
	}

	private static Answer specialList(Request req) throws Exception {
		Xml x = new Xml(req).open("ROOT");
		x.nodes(StubServer.children(StubServer.load("system.xml"), null));

		// The top-page weather: today in full, then the code of each following day.
		Element weather = StubServer.load("weather.xml");
		Element area = area(weather, req.get("area"));
		if (area == null) {
			area = (Element)weather.getElementsByTagName("AREA").item(0);
		}
		x.open("WEATHER_LIST", "ORDER", weather.getAttribute("ORDER"));
		current(x, weather, area);
		for (int day = 1; day < 7; day++) {
			x.empty("WEATHER", "DATE", day(day), "WEATHER_CODE_NATIVE", at(area, "CODE", day));
		}
		return Answer.xml(x.close("WEATHER_LIST").close("ROOT"));
	}

	// ---------------------------------------------------------------- lists and details

	/** Every request parameter that filters must be one of the item's (comma separated) values. */
	private static boolean matches(Element item, Request req) {
		for (Map.Entry<String, List<String>> p : req.params.entrySet()) {
			if (NOT_FILTERS.contains(p.getKey())) {
				continue;
			}
			List<String> values = Arrays.asList(item.getAttribute(alias(p.getKey())).split(","));
			for (String v : p.getValue()) {
				if (!v.isEmpty() && !values.contains(v)) {
					return false;
				}
			}
		}
		return true;
	}

	private static String alias(String param) {
		return param.equals("special_id") ? "special_event_id" : param;
	}

	/** A LIST header applies when the request carries each of its attributes with that value. */
	private static boolean covers(Request req, Element list) {
		NamedNodeMap attrs = list.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			boolean found = false;
			for (Map.Entry<String, List<String>> p : req.params.entrySet()) {
				if (alias(p.getKey()).equals(attrs.item(i).getNodeName()) && p.getValue().contains(attrs.item(i).getNodeValue())) {
					found = true;
				}
			}
			if (!found) {
				return false;
			}
		}
		return attrs.getLength() > 0;
	}

	private static boolean filtered(Request req) {
		for (Map.Entry<String, List<String>> p : req.params.entrySet()) {
			if (!NOT_FILTERS.contains(p.getKey()) && !p.getKey().equals("category_id") && !p.getValue().get(0).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** Each word of the query is in the row's name or text. */
	private static boolean holds(Element item, String query) {
		Element data = StubServer.child(item, "DATA");
		String text = (data.getAttribute("NAME") + " " + data.getTextContent()).toLowerCase();
		for (String word : query.toLowerCase().trim().split("\\s+")) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static Answer search(Request req, String word, boolean action) throws Exception {
		Element root = StubServer.load("items.xml");
		String contentId = req.get("content_id");
		if (!action && contentId != null && !filtered(req)) {
			return detail(req, contentId);
		}
		List<Element> found = new ArrayList<>();
		for (Element item : StubServer.children(root, "ITEM")) {
			if (item.getAttribute("content_id").equals(contentId)) {
				continue;
			}
			if (action ? word != null && holds(item, word) : matches(item, req) && (word == null || holds(item, word))) {
				found.add(item);
			}
		}

		Xml x = new Xml(req).open("ROOT");
		Element header = null;
		for (Element list : StubServer.children(root, "LIST")) {
			if (!action && covers(req, list)) {
				header = list;
				break;
			}
		}
		if (header != null) {
			x.nodes(StubServer.children(header, null));
		} else if (word != null) {
			x.text("LIST_DESCRIPTION", found.size() + " results for \"" + word + "\"");
		}
		int num = Math.max(1, req.number("num", 10));
		int page = Math.max(1, req.number("page", 1));
		x.open("DATA_LIST");
		for (int i = (page - 1) * num; i < Math.min(found.size(), page * num); i++) {
			Element item = found.get(i);
			Element data = StubServer.child(item, "DATA");
			setDefault(data, "CATEGORY_ID", item.getAttribute("category_id"));
			setDefault(data, "CONTENT_ID", item.getAttribute("content_id"));
			x.node(data);
		}
		return Answer.xml(x.close("DATA_LIST").close("ROOT"));
	}

	private static void setDefault(Element e, String name, String value) {
		if (!e.hasAttribute(name)) {
			e.setAttribute(name, value);
		}
	}

	/** The item's own ROOT, or a plain detail made from its list row. */
	private static Answer detail(Request req, String contentId) throws Exception {
		Element item = StubServer.child(StubServer.load("items.xml"), "ITEM", "content_id", contentId);
		if (item == null) {
			return Answer.notFound("content " + contentId);
		}
		String categoryId = item.getAttribute("category_id");
		String updated = day(0, "yyyy-MM-dd 09:00:00");
		Element root = StubServer.child(item, "ROOT");
		if (root != null) {
			Element info = (Element)root.getElementsByTagName("COMMON_INFO").item(0);
			setDefault(info, "CATEGORY_ID", categoryId);
			setDefault(info, "CONTENT_ID", contentId);
			setDefault(info, "UPD_DATE", updated);
			return Answer.xml(new Xml(req).node(root));
		}
		Element data = StubServer.child(item, "DATA");
		Xml x = new Xml(req).open("ROOT");
		x.open("COMMON_INFO", "CATEGORY_ID", categoryId, "CONTENT_ID", contentId, "NAME", data.getAttribute("NAME"), "UPD_DATE", updated);
		x.empty("IMAGE", "URL", StubServer.child(data, "IMAGE").getAttribute("URL"));
		Element text = StubServer.child(data, "TEXT");
		if (text != null) {
			x.text("TEXT_S", text.getTextContent().trim());
		}
		return Answer.xml(x.close("COMMON_INFO").close("ROOT"));
	}

	private static Answer specialTop(Request req) throws Exception {
		String id = req.get("special_event_id");
		Element data = StubServer.child(StubServer.load("specials.xml"), "DATA", "SPECIAL_EVENT_ID", id);
		if (data == null) {
			return Answer.notFound("special " + id);
		}
		return Answer.xml(new Xml(req).open("ROOT").node(data).close("ROOT"));
	}

	/** The calendar's settings and one EVENT for each item of the calendar. */
	private static Answer calendar(Request req) throws Exception {
		String id = req.get("calendar_id");
		Element calendar = StubServer.child(StubServer.load("events.xml"), "CALENDAR", "ID", id);
		if (calendar == null) {
			return Answer.notFound("calendar " + id);
		}
		Xml x = new Xml(req).open("ROOT");
		x.nodes(StubServer.children(calendar, null));
		x.open("EVENT_LIST");
		for (Element item : StubServer.children(StubServer.load("items.xml"), "ITEM")) {
			if (!item.getAttribute("calendar_id").equals(id)) {
				continue;
			}
			Element data = StubServer.child(item, "DATA");
			x.open("EVENT", "CATEGORY_ID", item.getAttribute("category_id"), "CONTENT_ID", item.getAttribute("content_id"));
			x.text("NAME", data.getAttribute("NAME"));
			Element text = StubServer.child(data, "TEXT");
			x.text("TEXT", text == null ? "" : text.getTextContent().trim());
			x.empty("IMAGE", "URL", StubServer.child(data, "IMAGE").getAttribute("URL"));
			x.open("FILTER_LIST");
			for (String value : item.getAttribute("filters").split(",")) {
				x.text("FILTER", value.trim());
			}
			x.close("FILTER_LIST");
			StringBuilder dates = new StringBuilder();
			for (String offset : item.getAttribute("dates").split(",")) {
				dates.append(dates.length() > 0 ? "," : "").append(day(Integer.parseInt(offset.trim())));
			}
			x.empty("DATE", "DATE", dates.toString()).close("EVENT");
		}
		return Answer.xml(x.close("EVENT_LIST").close("ROOT"));
	}

	// ---------------------------------------------------------------- weather

	private static String day(int n) {
		return day(n, "yyyyMMdd");
	}

	private static String day(int n, String pattern) {
		return StubServer.date(Calendar.DATE, n, pattern);
	}

	private static Element area(Element weather, String code) {
		for (Element region : StubServer.children(weather, "REGION")) {
			Element area = StubServer.child(region, "AREA", "AREA", code);
			if (area != null) {
				return area;
			}
		}
		return null;
	}

	/** The value of a day (0 = today) from an AREA's comma separated list of seven days. */
	private static String at(Element area, String attr, int day) {
		String[] values = area.getAttribute(attr).split(",");
		return values[day % values.length].trim();
	}

	private static String name(Element weather, String code) {
		Element e = StubServer.child(weather, "CODE", "ID", code);
		return e == null ? code : e.getAttribute("NAME");
	}

	/** The temperature at an hour: the minimum at 3:00, rising to the maximum at 15:00. */
	private static String temperature(Element area, int day, int hour) {
		int max = Integer.parseInt(at(area, "MAX", day));
		int min = Integer.parseInt(at(area, "MIN", day));
		return String.valueOf(min + (max - min) * Math.max(0, 12 - Math.abs(hour - 15)) / 12);
	}

	private static String rainMm(Element area, int day) {
		int percent = Integer.parseInt(at(area, "RAIN", day));
		return String.valueOf(percent >= 50 ? percent / 10 : 0);
	}

	/** Today's weather of an area, as the special list and the weather answer give it. */
	private static void current(Xml x, Element weather, Element area) {
		String code = at(area, "CODE", 0);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		x.open("WEATHER", "DATE", day(0), "WEATHER_CODE_NATIVE", code, "WEATHER_NAME", name(weather, code),
				"WEATHER_ICON", code, "MAIN_F", area.getAttribute("MAIN_F"));
		x.empty("AREA", "AREA", area.getAttribute("AREA"), "AREA_NAME", area.getAttribute("AREA_NAME"));
		x.empty("TEMPERATURE", "MAX", at(area, "MAX", 0), "MIN", at(area, "MIN", 0), "VALUE", temperature(area, 0, hour));
		x.empty("RAIN", "PERCENT", at(area, "RAIN", 0), "MM", rainMm(area, 0));
		x.empty("WIND", "SPEED", at(area, "WIND", 0));
		x.empty("HUMIDITY", "VALUE", at(area, "HUMIDITY", 0));
		x.close("WEATHER");
	}

	private static Answer weather(Request req) throws Exception {
		Element weather = StubServer.load("weather.xml");
		Xml x = new Xml(req).open("ROOT").empty("DATE", "DATE", day(0));
		for (Element region : StubServer.children(weather, "REGION")) {
			x.open("WEATHER_LIST", "NAME", region.getAttribute("NAME"));
			for (Element area : StubServer.children(region, "AREA")) {
				current(x, weather, area);
			}
			x.close("WEATHER_LIST");
		}
		return Answer.xml(x.close("ROOT"));
	}

	private static Answer weekly(Request req) throws Exception {
		Element weather = StubServer.load("weather.xml");
		Element area = area(weather, req.get("area"));
		if (area == null) {
			return Answer.notFound("area " + req.get("area"));
		}
		Xml x = new Xml(req).open("ROOT");
		x.empty("AREA", "AREA", area.getAttribute("AREA"), "AREA_NAME", area.getAttribute("AREA_NAME"),
				"REGION_NAME", ((Element)area.getParentNode()).getAttribute("NAME"));
		x.open("WEATHER_LIST");
		for (int day = 0; day < 7; day++) {
			String code = at(area, "CODE", day);
			x.open("WEATHER", "DATE", day(day), "WEATHER_CODE_NATIVE", code, "WEATHER_NAME", name(weather, code), "WEATHER_ICON", code);
			x.empty("TEMPERATURE", "VALUE", temperature(area, day, 12), "MAX", at(area, "MAX", day), "MIN", at(area, "MIN", day));
			x.empty("RAIN", "PERCENT", at(area, "RAIN", day), "MM", rainMm(area, day));
			x.empty("WIND", "TEXT", area.getAttribute("WIND_TEXT"), "SPEED", at(area, "WIND", day));
			x.empty("HUMIDITY", "VALUE", at(area, "HUMIDITY", day));
			x.open("TIME_WEATHER_LIST");
			for (int hour = 0; hour < 24; hour += 3) {
				x.empty("TIME_WEATHER", "TIME", String.format(Locale.US, "%02d:00", hour), "WEATHER_CODE_NATIVE", code,
						"TEMPERATURE", temperature(area, day, hour), "SPEED", at(area, "WIND", day));
			}
			x.close("TIME_WEATHER_LIST").close("WEATHER");
		}
		return Answer.xml(x.close("WEATHER_LIST").close("ROOT"));
	}
}
