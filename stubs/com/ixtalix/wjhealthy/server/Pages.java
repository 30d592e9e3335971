// Stands in for the hospital's server: the pages the app's WebViews load, as plain HTML made from
// the stand-in's data, the images as plain placeholders, the picture codes, the uploaded files
// and the payment page (which never reports paid).
package com.ixtalix.wjhealthy.server;

import static com.ixtalix.wjhealthy.server.HospitalServer.*;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class Pages {
	/** 3x5 dot digits 0-9, rows from the top. */
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001010010010",
			"111101111101111", "111101111001111"};

	static void register() {
		on("/healthy/templates/jsp/", OPEN, r -> {
			JSONObject page = need(data.optJSONObject("pages").optJSONObject(
					r.path.substring(r.path.lastIndexOf('/') + 1).replace(".jsp", "")), "页面");
			return html(page.optString("title"), p(page.optString("text")));
		});
		on("/healthy/notice/html_getAllNoticeInfoHtml.action", OPEN, r -> {
			StringBuilder sb = new StringBuilder();
			for (JSONObject n : list("notices")) {
				sb.append("<h4>").append(esc(n.optString("title"))).append("</h4>").append(p(n.optString("content")));
			}
			return html("健康检查注意事项", sb.toString());
		});
		on("/healthy/news/html_getNewsContentByIdHtml.action", OPEN, r -> {
			JSONObject n = need(find(list("news"), "newsId", r.s("newsId")), "资讯");
			return html(n.optString("title"), p(n.optString("writeTime")) + p(n.optString("content")));
		});
		on("/healthy/knowledge/html_getKnowledgeDetailHtml.action", OPEN, r -> {
			for (JSONObject[] k : InfoApi.knowledge()) {
				if (k[1].optString("id").equals(r.s("id"))) {
					return html(k[1].optString("name"), p(k[0].optString("typeName")) + p(k[1].optString("content")));
				}
			}
			throw new Fail("知识不存在");
		});
		on("/healthy/medicalProcess/html_getMedicalProcessHtml.action", OPEN, r -> {
			JSONObject pr = need(find(list("processes"), "id", r.s("id")), "流程");
			StringBuilder sb = new StringBuilder("<ol>");
			for (int i = 0; i < pr.optJSONArray("steps").length(); i++) {
				sb.append("<li>").append(esc(pr.optJSONArray("steps").optString(i))).append("</li>");
			}
			return html(pr.optString("title"), sb.append("</ol>").toString());
		});
		on("/healthy/medicalPackage/html_getMedicalPackageInfoHtml.action", OPEN, r -> {
			JSONObject pk = need(find(list("packages"), "id", r.s("medicalPackageId")), "套餐");
			StringBuilder sb = new StringBuilder(p("男：" + pk.optString("priceForMale") + "　女：" + pk.optString("priceForFemale")));
			for (JSONObject dept : list(pk.optJSONArray("rows"))) {
				sb.append("<h4>").append(esc(dept.optString("departmentName"))).append("</h4>");
				for (JSONObject item : list(dept.optJSONArray("items"))) {
					sb.append(p(item.optString("itemName") + "　￥" + item.optString("price")));
				}
			}
			return html(pk.optString("name"), sb.toString());
		});
		on("/healthy/feedback/html_faqListHtml.action", OPEN, r -> {
			StringBuilder sb = new StringBuilder();
			for (JSONObject f : list("faq")) {
				sb.append("<h4>").append(esc(f.optString("q"))).append("</h4>").append(p(f.optString("a")));
			}
			return html("常见问题", sb.toString());
		});
		on("/healthy/exam2/html_getExamSuggestionHtml.action", USER, r -> suggestion(exam(r, r.s("idRow"))));
		on("/healthy/exam2/html_getExamDetailsHtml.action", USER, r -> details(exam(r, r.s("idRow"))));
		on("/healthy/exam2/html_getExamSuggestionsHtml.action", USER, r -> compare(exam(r, r.s("id1")), exam(r, r.s("id2"))));
		on("/healthy/exam2/html_trendAnalysisHtml.action", USER, r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject e : InfoApi.exams(r.user)) {
				if (e.optString("hospitalId").equals(r.s("hospitalId"))) {
					list.add(e);
				}
			}
			return trend(r.s("id"), list);
		});
		on("/healthy/exam2/html_getStaticDemoHtml.action", OPEN, r -> {
			String[] ids = r.s("ids", "").split("_");
			if ("compare_result".equals(r.s("type"))) {
				return compare(exam(r, ids[0]), exam(r, ids.length > 1 ? ids[1] : ids[0]));
			} else if ("analysis".equals(r.s("type"))) {
				List<JSONObject> demos = new ArrayList<>();
				for (JSONObject e : list("exams")) {
					if (e.optBoolean("demo")) {
						demos.add(e);
					}
				}
				return trend(ids[0], demos);
			}
			return suggestion(exam(r, ids[0]));
		});

		on("/healthy/alipay/sendOrder.action", OPEN, r -> {
			JSONObject o = orders.get(r.s("orderNumber", ""));
			if (o == null) {
				return html("支付", p("订单不存在"));
			}
			return html("支付", p("订单号：" + o.optString("orderNumber")) + p("商品：" + o.optString("subject"))
					+ p("金额：￥" + o.optString("amount")) + p("状态：待支付") + p("支付服务暂不可用，订单尚未支付。"));
		});
		on("/healthy/app-download.action", OPEN, r -> html("健康管家", p("请在应用商店搜索“健康管家”下载。")));

		on("/healthy/resources/image/", OPEN, r -> shape(120, 120, 0x2E7D32, true));
		on("/healthy/image/doctor/", OPEN, r -> shape(120, 120, 0x5C7A99, true));
		on("/healthy/image/banner/", OPEN, r -> shape(640, 240, 0x00897B, false));
		on("/healthy/image/trend/", OPEN, r -> shape(64, 64, 0xEF6C00, true));
		on("/healthy/image/report/", OPEN, r -> shape(90, 120, 0x78909C, false));
		on("/healthy/upload/", OPEN, r -> {
			byte[] body = uploads.get(r.path);
			if (body == null) {
				throw new Fail("文件不存在");
			}
			String ext = r.path.substring(r.path.lastIndexOf('/')).toLowerCase();
			return new Raw(ext.endsWith(".png") ? "image/png" : ext.endsWith(".jpg") || ext.endsWith(".jpeg")
					? "image/jpeg" : ext.endsWith(".amr") ? "audio/amr" : "application/octet-stream", body);
		});
	}

	static Raw html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		return new Raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String p(String text) {
		return "<p>" + esc(text) + "</p>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A record the request may see: a demo one, or one of the user's. */
	private static JSONObject exam(Req r, String idRow) {
		JSONObject e = need(find(list("exams"), "idRow", idRow), "体检报告");
		if (!e.optBoolean("demo") && !InfoApi.exams(r.user).contains(e)) {
			throw new Fail("登录失效请重新登录");
		}
		return e;
	}

	private static String value(JSONObject e, JSONObject indicator) {
		String v = e.optJSONObject("values").optString(indicator.optString("id"));
		double d = Double.parseDouble(v);
		return v + " " + indicator.optString("unit")
				+ (d > indicator.optDouble("high") ? " ↑" : d < indicator.optDouble("low") ? " ↓" : "");
	}

	private static Raw suggestion(JSONObject e) throws IOException {
		StringBuilder sb = new StringBuilder(p(e.optString("hospitalName") + "　" + e.optString("dateFinalExamed")));
		sb.append("<h4>结论</h4>").append(p(e.optString("conclusion"))).append("<h4>建议</h4>");
		for (JSONObject i : list("indicators")) {
			if (value(e, i).endsWith("↑") || value(e, i).endsWith("↓")) {
				sb.append("<p>").append(esc(i.optString("name") + "：" + value(e, i)))
						.append("　<a href=\"/healthy/knowledge/html_getKnowledgeDetailHtml.action?id=")
						.append(i.optString("knowledgeId")).append("&type=").append(i.optString("knowledgeType"))
						.append("\">了解").append(esc(i.optString("name"))).append("</a></p>");
			}
		}
		JSONObject doctor = data.optJSONObject("examDoctor");
		sb.append("<p><a href=\"/healthy/exam2/html_getExamDetailsHtml.action?idRow=").append(e.optInt("idRow"))
				.append("\">查看检查明细</a></p><p><a href=\"/healthy/consultation.action?doctorId=")
				.append(doctor.optString("doctorId")).append("&doctorName=")
				.append(URLEncoder.encode(doctor.optString("doctorName"), "UTF-8")).append("\">咨询医生</a></p>");
		return html("体检结论", sb.toString());
	}

	private static Raw details(JSONObject e) {
		StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>项目</th><th>结果</th><th>参考范围</th></tr>");
		for (JSONObject i : list("indicators")) {
			sb.append("<tr><td>").append(esc(i.optString("name"))).append("</td><td>").append(esc(value(e, i)))
					.append("</td><td>").append(i.optString("low")).append("-").append(i.optString("high")).append("</td></tr>");
		}
		return html("检查明细", p(e.optString("hospitalName") + "　" + e.optString("dateFinalExamed")) + sb + "</table>");
	}

	private static Raw compare(JSONObject a, JSONObject b) {
		StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>项目</th><th>")
				.append(a.optString("dateFinalExamed")).append("</th><th>").append(b.optString("dateFinalExamed")).append("</th></tr>");
		for (JSONObject i : list("indicators")) {
			sb.append("<tr><td>").append(esc(i.optString("name"))).append("</td><td>").append(esc(value(a, i)))
					.append("</td><td>").append(esc(value(b, i))).append("</td></tr>");
		}
		return html("报告对比", sb.append("</table>").toString());
	}

	private static Raw trend(String indicatorId, List<JSONObject> exams) {
		JSONObject i = need(find(list("indicators"), "id", indicatorId), "指标");
		StringBuilder sb = new StringBuilder(p(i.optString("description"))).append("<table border=\"1\"><tr><th>日期</th><th>")
				.append(esc(i.optString("name"))).append("</th></tr>");
		for (JSONObject e : exams) {
			sb.append("<tr><td>").append(e.optString("dateFinalExamed")).append("</td><td>").append(esc(value(e, i)))
					.append("</td></tr>");
		}
		return html("趋势分析", sb.append("</table>").toString());
	}

	/** A placeholder: one solid shape on white. */
	static Raw shape(int w, int h, int rgb, boolean round) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(rgb));
		if (round) {
			g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
		} else {
			g.fillRect(w / 10, h / 10, w * 4 / 5, h * 4 / 5);
		}
		g.dispose();
		return png(image);
	}

	/** The picture of a code, its digits drawn in dots. */
	static Raw code(String code) throws IOException {
		if (code == null) {
			throw new Fail("验证码已失效");
		}
		int cell = 5;
		BufferedImage image = new BufferedImage(20 + code.length() * 4 * cell, 20 + 5 * cell, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEF3F8));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x1F3A93));
		for (int d = 0; d < code.length(); d++) {
			String dots = DIGITS[code.charAt(d) - '0'];
			for (int k = 0; k < 15; k++) {
				if (dots.charAt(k) == '1') {
					g.fillRect(10 + (d * 4 + k % 3) * cell, 10 + k / 3 * cell, cell, cell);
				}
			}
		}
		g.dispose();
		return png(image);
	}

	private static Raw png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Raw("image/png", out.toByteArray());
	}
}
