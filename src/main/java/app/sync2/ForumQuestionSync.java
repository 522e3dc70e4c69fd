/*
 * Sends unsubmitted forum questions to the server. For a question containing an image, the local
 * image file is uploaded first. The src in the question is then replaced by the server's URL and
 * the rewritten question is saved, all before the question is posted. The response code to the
 * post decides whether the question is removed or kept for the next run.
 */
package app.sync2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import files.LoggerHolder;
import files.StatusCodes;
import app.objects.ObjectHandler;

import org.jsoup.Jsoup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForumQuestionSync {

    private static final String TAG = "d";

    /**
     * Returns the src of the first img element. The content is stored JSON text, so the value can
     * still carry escape characters.
     */
    private static String extractImageSource(String htmlString) {
        return Jsoup.parse(htmlString)
                .select("img")
                .first()
                .attr("src");
    }

    private static void submitQuestion(String question, String questionId) {
        HttpHelper helper = new HttpHelper();
        HttpResult result = helper.post(Constants.ApiUrls.FORUM_QUESTION_SUBMIT, question);

        // 200 removes the question. 400, 401 and 205 are treated as a user limit, logged, and also
        // remove it, so it is not retried. Any other code keeps it for the next run.
        switch (result.getCode()) {
            case 200: {
                ObjectHandler.removeObject("forum_topic", questionId);
                break;
            }
            case 400:
            case 401:
            case 205: {
                LoggerHolder.getLogger().getLogger().logError(TAG + " submitQuestion user limit crossed");
                ObjectHandler.removeObject("forum_topic", questionId);
                break;
            }
            default: {
                LoggerHolder.getLogger().getLogger().logError(TAG + " error submitting question res: " + result.getCode());
            }
        }
    }

    private static String uploadQuestionImage(String content, String uid) throws FileNotFoundException, UnsupportedEncodingException, JSONException {
        String imagePath = extractImageSource(content);
        // A src that already starts with http points to the server, so the content is returned
        // unchanged and no upload happens.
        if (imagePath.startsWith("http")) {
            return content;
        }

        // Backslashes and quotes left over from the JSON escaping are stripped. An escaped value
        // such as \"file:,img/q.png\" becomes file:,img/q.png.
        imagePath = imagePath
                .replace("\\", "")
                .replace("\"", "");
        // The cleaned src is kept before the "file:," prefix is cut. This way the later replace
        // swaps the whole src text as it appears in the content, not just the bare path.
        String cleanedPath = imagePath;

        if (imagePath.startsWith("file:,")) {
            imagePath = imagePath.substring(6);
        }

        // The path, now without the "file:," prefix and trimmed, is resolved to a file through
        // getInternalPath.
        File image = new File(CommonUtils.getInternalPath(imagePath.trim()));
        if (image.exists()) {
            String uploadApiUrl = Constants.ApiUrls.FILE_UPLOAD + "&type=forum&uid=" + uid;

            // The upload URL and the local file's absolute path are passed to FileManager, which
            // returns the server response.
            HttpResult result = FileManager.fetchRemoteFile(uploadApiUrl, image.getAbsolutePath());

            if (result.getCode() == StatusCodes.ResponseCodes.ResultCode.OK.getCode()) {
                String response = result.getMessage();

                JSONArray responseArray = new JSONArray(response);
                // The server's path is read from the first element of the response array.
                String serverImageUrl = responseArray.getJSONObject(0).getString("filepath");
                // Spaces in the URL are changed to "%20" so that they survive.
                String encodedUrl = serverImageUrl.replace(" ", "%20");
                return content.replace(cleanedPath, encodedUrl);
            }
        } else {
            // A missing image file is reported by this exception, and the caller then removes the
            // whole question.
            throw new FileNotFoundException("Image file for forum question not found! Deleing the question ");
        }
        // An empty string means the upload failed. The caller then skips the save and the
        // submission, keeping the question for a later retry.
        return "";
    }

    static void uploadQuestions() {
        try {
            JSONArray questions = ObjectHandler.getAllUnsubmittedQuestions();
            for (int i = 0; i < questions.length(); i++) {
                // questionId is declared outside the try so that the FileNotFoundException handler
                // can remove the question whose image was missing.
                String questionId = "";
                try {
                    JSONObject question = questions.getJSONObject(i);
                    String questionContent = question.getString("object_value");
                    questionId = question.getString("object_id");

                    if (questionContent.contains("<img")) {
                        // has image upload image to server
                        JSONObject obj = new JSONObject(questionContent);
                        String uid = obj.getString("uid");
                        questionContent = uploadQuestionImage(questionContent, uid);
                        if (questionContent.length() > 0) {
                            // The rewritten question is saved before it is submitted. If the
                            // submission then fails, the next run finds an http src and does not
                            // upload the image again.
                            ObjectHandler.saveObject("forum_topic", questionId, "content", questionContent);
                        } else {
                            continue;
                        }
                    }
                    submitQuestion(questionContent, questionId);
                } catch (FileNotFoundException ex) {
                    LoggerHolder.getLogger().getLogger().logError(TAG + ex.getMessage());
                    ObjectHandler.removeObject("forum_topic", questionId);
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError(TAG + " uploadQuestionsToServer " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            // This outer catch covers only fetching the question list. Errors for individual
            // questions are handled inside the loop.
            ex.printStackTrace();
        }
    }
}
