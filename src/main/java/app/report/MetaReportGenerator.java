/*
 * Writes a tab-separated report to meta.csv under the base path, emitting rows while walking
 * groups, their categories, the courses each category holds within the group, course chapters, the
 * chapters' content and support documents, and the courses' books and quizzes. The constructor
 * loads the type names that serve both as column headers and as lookup keys. buildReport fills the
 * instance column fields as it descends and calls writeRow for each item; a field not reset at
 * some level carries into deeper rows. The writer is closed at the end, so one instance builds one
 * report.
 */
package app.report;

import files.LoggerHolder;

import app.config.Constants;

import app.config.AppConfig;

import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaReportGenerator {
	
	String group="";
	String category="";
	String course="";
	String chapter="";
	String content="";
	String supportDocs="";
	String book="";
	String quiz="";
	private static String commonName="MetaReport";
	/**
	 * Static, so each constructor call overwrites these for every instance. They stay empty if the
	 * config section is missing, and a missing key leaves that key and the ones after it at their
	 * previous values.
	 */
	private static String catType="";
	private static String courseType="";
	private static String chapterType="";
	private static String contentType="";
	private static String bookType="";
	private static String supportDocsType="";
	private static String quizType="";
	String separator="\t";
	String newline="\n";
	StringBuffer sb=new StringBuffer();
	FileLogger writer= new FileLogger(Constants.ApiUrls2.getBasePath()+"/meta.csv");
	String header="";
	public MetaReportGenerator(){
		AppConfig appConfig = AppConfig.getInstance();
		if(appConfig.getJsonObject("client-constants")!= null) {
			JSONObject constants = appConfig.getJsonObject("client-constants");
			try {
				catType=constants.getString("OBJECT_CATEGORY");
				courseType=constants.getString("OBJECT_COURSE");
				chapterType=constants.getString("OBJECT_CHAPTER");
				contentType=constants.getString("OBJECT_RESOURCE");
				bookType=constants.getString("OBJECT_BOOK");
				supportDocsType=constants.getString("OBJECT_SUPPORT_DOCS");
				quizType=constants.getString("OBJECT_QUIZ");
			}catch(Exception e) {
				LoggerHolder.getLogger().getLogger()
				.logError( commonName+" "+e.getMessage());
			}
		}
		
	}
	/**
	 * Emits the eight columns in header order, then clears the buffer so the next row starts
	 * fresh.
	 */
	public void writeRow() {
		sb.append(group);
		sb.append(separator);
		sb.append(category);
		sb.append(separator);
		sb.append(course);
		sb.append(separator);
		sb.append(chapter);
		sb.append(separator);
		sb.append(content);
		sb.append(separator);
		sb.append(supportDocs);
		sb.append(separator);
		sb.append(book);
		sb.append(separator);
		sb.append(quiz);
		sb.append(newline);
		writer.writeEntry(sb.toString());
		sb.delete(0, sb.length());
	}
	public void buildReport() {
		try {
			header= "Group"
						+separator+ 
						catType+separator+
						courseType+separator+
						chapterType+separator+
						contentType+separator+
						supportDocsType+separator+
						bookType+separator+
						quizType;
			writer.writeLine(header);
			String groupjson=ObjectHandler.getObjectsOfType("group"); 
			// Any of these responses means no groups; the header-only file is still closed by the
			// finally block.
			if(groupjson == null || groupjson.equals("{[]}") || groupjson.length()<=0)return;
			JSONObject grpObject=new JSONObject(groupjson);
			JSONArray groupArray=grpObject.getJSONArray("group");
			
			for(int j=0;j<groupArray.length();j++) {
				
				JSONObject groupObj=groupArray.getJSONObject(j);
				String catjson=ObjectHandler.getRelatedObjectsByIds("group",groupObj.getString("nid"),catType);
				// The empty-result check is a literal string match against {"<type>":[]}. A group
				// with no categories produces no row at all.
				if(catjson == null || catjson.equals("{\""+catType+"\":[]}")) continue;
				
				group=groupObj.getString("title");
				JSONObject catObject=new JSONObject(catjson);
				JSONArray categoryArray= catObject.getJSONArray(catType);
				for(int k=0;k<categoryArray.length();k++) {
					// Every column below category is reset for each category, so values from the
					// previous category do not leak into its rows.
					category="";
					course="";
					chapter="";
					content="";
					supportDocs="";
					book="";
					quiz="";
					JSONObject catobj= categoryArray.getJSONObject(k);
					category=catobj.getString("title");
					// Limits the category's courses to those related to the current group. For a
					// group nid of 12 it yields
					// [{'object_type':'group','object_id':12,'relation_object_type':'<courseType>'}].
					String filterjson="[{\'object_type\':'group',\'object_id\':"+groupObj.getString("nid")+",\'relation_object_type\': \'"+courseType+"'}]";
					JSONArray filterparams= new JSONArray(filterjson);
					String coursejson =ObjectHandler.getRelatedObjectsFilter(catType, catobj.getString("nid"), courseType,filterparams);
					// A category without courses still gets one row that shows only the group and
					// the category.
					if(coursejson == null || coursejson.equals("{\""+courseType+"\":[]}")) {
						writeRow();
						continue;
					}
					JSONObject courseObj= new JSONObject(coursejson);
					JSONArray courseArray= courseObj.getJSONArray(courseType);
					for(int l=0;l<courseArray.length();l++) {
						JSONObject courseObject= courseArray.getJSONObject(l);
						chapter="";
						quiz="";
						course=courseObject.getString("title");
						String chapterjson=ObjectHandler.getRelatedObjectsByIds(courseType,courseObject.getString("nid"),chapterType);
						// The continue also skips this course's books and quizzes.
						if(chapterjson == null || chapterjson.equals("{\""+chapterType+"\":[]}")) {
							writeRow();
							continue;
						}
						
						JSONObject chapterobj=new JSONObject(chapterjson);
						JSONArray chapterArray= chapterobj.getJSONArray(chapterType);
						for(int m=0;m<chapterArray.length();m++) {
							chapter="";
							content="";
							supportDocs="";
							book="";
							quiz="";
							JSONObject chapterObject= chapterArray.getJSONObject(m);
							chapter=chapterObject.getString("title");
							String contentjson=ObjectHandler.getRelatedObjectsByIds(chapterType, chapterObject.getString("nid"), contentType);
							// The continue also skips this chapter's support documents.
							if(contentjson == null || contentjson.equals("{\""+contentType+"\":[]}")) {
								writeRow();
								continue;
							}
							JSONObject contentobj= new JSONObject(contentjson);
							JSONArray contentArray= contentobj.getJSONArray(contentType);
							for(int n=0;n<contentArray.length();n++) {
								JSONObject contentObject= contentArray.getJSONObject(n);
								// Each content item gets its own row, labelled title(nid).
								content=contentObject.getString("title")+"("+contentObject.getString("nid")+")";
								writeRow();
							}
							// Cleared so that support document rows show the chapter but no
							// content.
							content="";
							String supportdocsjson=ObjectHandler.getRelatedObjectsByIds(chapterType, chapterObject.getString("nid"), supportDocsType);
							if(supportdocsjson == null || supportdocsjson.equals("{\""+supportDocsType+"\":[]}")) {
								continue;
							}
							JSONObject supportdocobj=new JSONObject(supportdocsjson);
							JSONArray supportsArray=supportdocobj.getJSONArray(supportDocsType);
							for(int n=0;n<supportsArray.length();n++) {
								JSONObject supportObject= supportsArray.getJSONObject(n);
								supportDocs=supportObject.getString("title")+"("+supportObject.getString("nid")+")";
								writeRow();
							}
						}
						supportDocs="";
						// chapter is not reset here, so book and quiz rows still carry the title
						// of the course's last chapter.
						String bookjson= ObjectHandler.getRelatedObjectsByIds(courseType,courseObject.getString("nid"),bookType);
						if(bookjson != null && !bookjson.equals("{\""+bookType+"\":[]}")) {
							JSONObject bookobj= new JSONObject(bookjson);
							JSONArray bookArray=bookobj.getJSONArray(bookType);
							for(int p=0;p<bookArray.length();p++) {
								JSONObject bookObject= bookArray.getJSONObject(p);
								book=bookObject.getString("title")+"("+bookObject.getString("nid")+")";
								writeRow();
							}
						}
						book="";
						String quizjson= ObjectHandler.getRelatedObjectsByIds(courseType,courseObject.getString("nid"),quizType);
						if(quizjson == null || quizjson.equals("{\""+quizType+"\":[]}")) {
							continue;
						}
						JSONObject quizobj= new JSONObject(quizjson);
						JSONArray quizArray=quizobj.getJSONArray(quizType);
						for(int q=0;q<quizArray.length();q++) {
							JSONObject quizObject= quizArray.getJSONObject(q);
							quiz=quizObject.getString("title")+"("+quizObject.getString("nid")+")";
							writeRow();
						}
					}
					
				}
			}
		}catch(Exception e) {
			
			System.out.println(e.getMessage());
		}finally {
			// Runs even after an error, so rows written before the failure stay in the file.
			writer.close();
		}
	}
}
