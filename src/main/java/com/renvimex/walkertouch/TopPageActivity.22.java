package com.renvimex.walkertouch;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.animation.Animation;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TopPageActivity extends ActivityGroup implements
	MainTabActivity.TabCallback, Animation.AnimationListener {

	private class ParameterData {
		private String type;
		private ArrayList<ParamData> paramList;
	}

	private class ParamData {
		private String name;
		private String text;
		private String leftText;
		private String rightText;
		private String value;
		private int backColor;
		private int maxLevel;
		private int level;
	}

	/**
	 * Builds one ParameterData per PARAMETER element in document order, with backColor "on"
	 * entries taking color1.
	 */
	private ArrayList<ParameterData> parseParameterData(Element mElement, int color1) {
		NodeList routeNodes = mElement.getElementsByTagName("PARAMETER");
		if (routeNodes != null) {
			if (routeNodes.getLength() > 0) {
				ArrayList<ParameterData> parameterArray = new ArrayList<ParameterData>();
				for (int i = 0; i < routeNodes.getLength(); i++) {
					ParameterData data = new ParameterData();
					Element routeElement = (Element) routeNodes.item(i);

					data.type = routeElement.getAttribute("TYPE");

					// getElementsByTagName searches all descendants, so PARAM elements nested
					// deeper under this PARAMETER are collected too.
					NodeList paramNodes = routeElement.getElementsByTagName("PARAM");
					if (paramNodes != null) {
						if (paramNodes.getLength() > 0) {
							// paramList stays null when a PARAMETER has no PARAM children.
							data.paramList = new ArrayList<TopPageActivity.ParamData>();
							for (int j = 0; j < paramNodes.getLength(); j++) {
								ParamData pd = new ParamData();
								Element paramElement = (Element) paramNodes.item(j);

								pd.name = paramElement.getAttribute("NAME");
								pd.text = paramElement.getAttribute("TEXT");

								// "on" takes the given color, "off" gray, anything else is a color string
								String backColor = paramElement.getAttribute("BACK_COLOR");
								// A missing attribute reads as an empty string, leaving backColor
								// at 0. An unrecognised color string makes parseColor throw and
								// aborts the whole parse.
								if (!TextUtils.isEmpty(backColor)) {
									if (backColor.equals("on"))
										pd.backColor = color1;
									else if (backColor.equals("off"))
										pd.backColor = Color.GRAY;
									else
										pd.backColor = Color
												.parseColor(backColor);
								}

								String maxLevel = paramElement.getAttribute("MAX_LEVEL");
								// Missing levels stay 0. Non-numeric text throws
								// NumberFormatException out of this method.
								if (!TextUtils.isEmpty(maxLevel))
									pd.maxLevel = Integer.parseInt(maxLevel);
								String level = paramElement.getAttribute("LEVEL");
								if (!TextUtils.isEmpty(level))
									pd.level = Integer.parseInt(level);
								pd.leftText = paramElement.getAttribute("LEFT_TEXT");
								pd.rightText = paramElement.getAttribute("RIGHT_TEXT");
								pd.value = paramElement.getAttribute("VALUE");

								data.paramList.add(pd);
							}
						}

					}

					parameterArray.add(data);

				}
				return parameterArray;
			}

		}
		// Callers get null, not an empty list, when no PARAMETER element exists.
		return null;
	}
}
