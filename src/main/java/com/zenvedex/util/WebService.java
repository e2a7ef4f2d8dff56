/*
 * Sends form-encoded POST requests to services under ZenveDexHelper.BASE_URL, and turns local
 * files into Base64 upload payloads. serviceToJson is the one network path: it builds name/value
 * pairs, posts them and returns the reply body as text. UploadFile sends a file's raw bytes, while
 * UploadImage first re-encodes the image as JPEG under a size cap. Both name the upload with the
 * current millisecond time plus the extension from getFileType, post it through serviceToJson and
 * parse the JSON reply into ComplaitsFeedbackBean to get the image URL. Both return "" when
 * anything inside their try fails.
 */
package com.zenvedex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.pay.Base64;
import com.zenvedex.bean.ComplaitsFeedbackBean;
import com.zenvedex.helper.ZenveDexHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebService {
	
	// 读取Http返回数据
		public static String serviceToJson(String serviceName,String[][] parms ) {
			// result stays "" unless a 200 reply body is read, so "" stands for both errors and
			// non-200 replies.
			String result = "";
			// A new client is made on each call, and its connection manager is shut down in
			// finally, so no connection outlives the call.
			DefaultHttpClient client = new DefaultHttpClient();
			Log.e("client","client");
			HttpPost post = new HttpPost(ZenveDexHelper.BASE_URL + serviceName);
			Log.e("post","post");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.e("params","params");
			// Each row is read as {name, value} through indexes 0 and 1, and this loop runs before
			// the try, so a row shorter than two throws out of the method. A null or empty parms
			// posts an empty form.
			if (parms != null && parms.length > 0) {
				for (int i = 0; i < parms.length; i++) {
					params.add(new BasicNameValuePair(parms[i][0], parms[i][1]));
				}
			}
			Log.e("if","if");
			try {
				// Values are URL-encoded as UTF-8, so Chinese text and the '+' and '/' characters
				// of Base64 pass through the form encoding intact.
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params,"UTF-8");
				Log.e("p_entity","p_entity");
				post.setEntity(p_entity);
				Log.e("setEntity","setEntity");
				HttpResponse response = client.execute(post);
				Log.e("response","response");
				int statusCode;
				Log.e("statusCode","statusCode");
				statusCode=response.getStatusLine().getStatusCode();
				Log.e("getStatusCode","getStatusCode");
				// Only status 200 reads the entity; for example, a 500 reply leaves result as "".
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					 Log.e("entity","entity");
					result = EntityUtils.toString(entity);
					Log.e("EntityUtils","EntityUtils");
				}
			} catch (Exception e) {
				// Exceptions are printed and logged here, and the method then returns "".
				e.printStackTrace();
				Log.e("serviceToJson","serviceToJson yic");
			} finally {
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		
		// 过滤html字符串
		private static String filterHtml(String str) {
			String message = "";
			if (str == null)
				return message;
			Pattern p;
			Matcher m;
			// Tags are stripped before &lt; and &gt; are unescaped, so "<b>a &lt; b</b>" becomes
			// "a < b"; unescaping first would let escaped text be stripped as a tag.
			String regEx = "</?[^>]+>";
			p = Pattern.compile(regEx);
			m = p.matcher(str);
			message = m.replaceAll("").trim();
			message = message.replaceAll("&lt;", "<").trim();
			message = message.replaceAll("&gt;", ">").trim();
			return message;
		}
		
		// 获取文件类型
		public static String getFileType(String fileName) throws Exception {
			// Returns the suffix from the last dot onward, dot included: "photo.final.jpg" gives
			// ".jpg" and a name with no dot gives "". A null name throws NullPointerException.
			String ext = "";

			if (fileName.lastIndexOf(".") > -1 && fileName.lastIndexOf(".") < fileName.length())
				ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());

			return ext;
		}
	
	/**
	 * 上传文件
	 * 
	 * @param serviceName    Webservice名
	 * @param srcUrl    文件路径
	 * @param fileName  文件名
	 * @return 上传后的文件地址，失败时为空字符串
	 */
	public static String UploadFile(String serviceName, String srcUrl,String fileName ) {
		String result = "";
		try {
			// The whole file is read into memory in 1024-byte chunks and then Base64-encoded,
			// which adds about a third to the size.
			FileInputStream is = new FileInputStream(srcUrl);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) >= 0) {

					baos.write(buffer, 0, count);
				}
				is.close();
				String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
					Log.e("fileName",fileName);
					Log.e("uploadBuffer",uploadBuffer);
					// The name sent to the server is the current millisecond time followed by the
					// original extension, for example digits then ".png"; the original base name
					// is not sent.
					String[][]  parms={{"filename",System.currentTimeMillis()+getFileType(fileName)},{"file",uploadBuffer}};
					String re = "";
					
					// Only this service name sends a request; any other name leaves re empty, and
					// the method returns "".
					if(serviceName.equals("Corebusiness/uploadwtFile")){
					    re = serviceToJson(serviceName,parms);   //投诉意见反馈
					}
					 
					Log.e("ret",re);
					ComplaitsFeedbackBean complaitsFeedbackBean = JSON.parseObject(re, ComplaitsFeedbackBean.class);
						// Status "1" returns the bean's imgurl and any other status returns "". A
						// missing status throws inside the try, which also yields "".
						if(complaitsFeedbackBean.getStatus().equals("1")){
							result=complaitsFeedbackBean.getImgurl();
						}else{
							result="";
						}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
	
	/**
	 * 上传文件，增加文件压缩
	 * @param serviceName    Webservice名
	 * @param srcUrl    文件路径
	 * @param fileName  文件名
	 * @return 上传后的文件地址，失败时为空字符串
	 */
	public static String UploadImage(String serviceName, String srcUrl,String fileName ) {
		String result = "";
		try {
				// decodeFile returns null for a file it cannot decode; the compress call then
				// throws, and the method returns "".
				Bitmap bitmap = BitmapFactory.decodeFile(srcUrl);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				
				//压缩图片
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);  

				
				int options = 90;
				 // The size test uses whole kilobytes, so looping goes on while the data is at
				 // least 301*1024 = 308224 bytes. Quality steps through 90, 80, ..., 10; then 0 is
				 // raised to 1 and the loop stops after that pass. That is at most ten
				 // recompressions, and the result can still be above the cap.
				 while( os.toByteArray().length / 1024 > 300) {	//循环判断如果压缩后图片是否大于300kb,大于继续压缩		

					 	if(options<=0)
					 		 options = 1; 
					 	// Without the reset, each new pass would be appended after the bytes of
					 	// the previous one.
					 	os.reset();//重置os即清空os 
		                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);//这里压缩options%，把压缩后的数据存放到os中 
		                if(options==1)
		                	break;
		                options -= 10;//每次都减少10 
		            }

				String uploadBuffer = new String(Base64.encode(os.toByteArray()));				
				
				Log.e("fileName",fileName);
				Log.e("uploadBuffer",uploadBuffer);
				String[][]  parms={{"filename",System.currentTimeMillis()+getFileType(fileName)},{"file",uploadBuffer}};
				String re = "";
					
				if(serviceName.equals("Corebusiness/uploadwtFile")){
					    re = serviceToJson(serviceName,parms);   //投诉意见反馈
				}
					 
					Log.e("ret",re);
					ComplaitsFeedbackBean complaitsFeedbackBean = JSON.parseObject(re, ComplaitsFeedbackBean.class);
						if(complaitsFeedbackBean.getStatus().equals("1")){
							result=complaitsFeedbackBean.getImgurl();
						}else{
							result="";
						}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
}
