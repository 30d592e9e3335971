/*
 * Parses a disease-information questionnaire from JSON into two lists: choice question categories,
 * each holding Questions with option items, and relation entries, each holding Diseases. The
 * nested types are inner classes, built only from the enclosing constructors, so they receive the
 * enclosing instance implicitly. The top-level id, name and type are optional. Once "content"
 * exists, both its "choiceQuestion" and "relations" arrays must be present, or a JSONException is
 * thrown out of the constructor.
 */
package com.ixtalix.wjhealthy.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病信息调查问卷
 */
public class MNormalResearch {
	public class ChoiceQuestion {
		public int optionTypeId;
		public String optionTypeName;
		/**
		 * Unlike the other lists here, this stays null when "selections" is absent, so callers
		 * must check it before iterating.
		 */
		public List<Question> selections;

		public ChoiceQuestion(JSONObject jo) throws JSONException {
			if (!jo.isNull("optionTypeId")) {
				optionTypeId = jo.getInt("optionTypeId");
			}
			if (!jo.isNull("optionTypeName")) {
				optionTypeName = jo.getString("optionTypeName");
			}
			if (!jo.isNull("selections")) {
				selections = new ArrayList<MNormalResearch.Question>();
				JSONArray ja = jo.getJSONArray("selections");
				// Questions are appended in array order; any element that is not a JSON object
				// makes getJSONObject throw.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = ja.getJSONObject(i);
					Question q = new Question(job);
					selections.add(q);
				}
			}
		}
	}

	public class Question {
		/**
		 * Each map holds "name" as a String and "optionItemsId" as an Integer, in array order.
		 */
		public List<Map<String, Object>> optionItems = new ArrayList<Map<String, Object>>();
		public String singleMulti;
		public String title;
		public int titleId;
		public int type;

		public Question(JSONObject jo) throws JSONException {
			if (!jo.isNull("singleMulti")) {
				singleMulti = jo.getString("singleMulti");
			}
			if (!jo.isNull("title")) {
				title = jo.getString("title");
			}
			if (!jo.isNull("titleId")) {
				titleId = jo.getInt("titleId");
			}
			if (!jo.isNull("type")) {
				type = jo.getInt("type");
			}
			if (!jo.isNull("optionItems")) {
				JSONArray ja = jo.getJSONArray("optionItems");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Both keys are required for every option: getString or getInt throws if
					// either is missing, which aborts the whole questionnaire.
					map.put("name", item.getString("name"));
					map.put("optionItemsId",
							item.getInt("optionItemsId"));
					optionItems.add(map);
				}
			}
		}
	}

	public class Relation {
		public class Disease {
			public int diseaseId;
			public String diseaseName;
			public int diseaseRelationId;

			public Disease(JSONObject jo) throws JSONException {
				if (!jo.isNull("diseaseId")) {
					diseaseId = jo.getInt("diseaseId");
				}
				if (!jo.isNull("diseaseName")) {
					diseaseName = jo.getString("diseaseName");
				}
				if (!jo.isNull("diseaseRelationId")) {
					diseaseRelationId = jo.getInt("diseaseRelationId");
				}
			}
		}

		public int gender;
		/**
		 * Starts empty, so it stays empty rather than null when "diseases" is absent.
		 */
		public List<Disease> diseases = new ArrayList<Disease>();
		public int relationId;
		public String relationName;
		/**
		 * Not read by the constructor, so it is null after construction.
		 */
		public String singleMulti;
		public int type;

		public Relation(JSONObject jo) throws JSONException {
			if (!jo.isNull("gender")) {
				gender = jo.getInt("gender");
			}
			if (!jo.isNull("relationId")) {
				relationId = jo.getInt("relationId");
			}
			if (!jo.isNull("relationName")) {
				relationName = jo.getString("relationName");
			}
			if (!jo.isNull("type")) {
				type = jo.getInt("type");
			}
			if (!jo.isNull("diseases")) {
				JSONArray ja = jo.getJSONArray("diseases");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = ja.getJSONObject(i);
					Disease d = new Disease(job);
					diseases.add(d);
				}
			}
		}
	}

	public String id;/* 问卷编号 */
	public String name;/* 问卷标题 */
	public String type;/* 问卷类型 */
	public List<ChoiceQuestion> choiceQuestion = new ArrayList<ChoiceQuestion>();
	public List<Relation> relationQuestion = new ArrayList<Relation>();

	public MNormalResearch(JSONObject jo) throws JSONException {
		if (!jo.isNull("id")) {
			id = jo.getString("id");
		}
		if (!jo.isNull("name")) {
			name = jo.getString("name");
		}
		if (!jo.isNull("type")) {
			type = jo.getString("type");
		}
		if (!jo.isNull("content")) {
			JSONObject content = jo.getJSONObject("content");
			final JSONArray jaChioceQuestion = content.getJSONArray("choiceQuestion");
			for (int i = 0; i < jaChioceQuestion.length(); i++) {
				JSONObject job = jaChioceQuestion.getJSONObject(i);
				ChoiceQuestion question = new ChoiceQuestion(job);
				choiceQuestion.add(question);
			}

			// Parsed after all choice questions, so a failure here discards those too, because the
			// constructor throws.
			final JSONArray jaRelations = content.getJSONArray("relations");
			for (int i = 0; i < jaRelations.length(); i++) {
				JSONObject joRelation = jaRelations.getJSONObject(i);
				Relation relation = new Relation(joRelation);
				relationQuestion.add(relation);
			}
		}
	}
}
