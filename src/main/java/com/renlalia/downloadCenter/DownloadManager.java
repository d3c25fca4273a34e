/*
 * Downloads a file from a URL into a download4BaiduMobile folder on external storage and reports
 * its stage and progress to a Lua callback as a JSON string. checkUpdate stores the URL, the file
 * name and the Lua function handle, then startDownload starts a looper thread that owns
 * m_downloadHandler and a separate worker that streams the body in 1024-byte chunks. The worker
 * posts Messages, with what set to a StageDef code and arg1 to a percentage, to that handler. The
 * handler passes them to notifyDownloadStatus, which builds the JSON on the GL thread and calls
 * Lua. cancelUpdate only raises a flag, which the worker checks between chunks.
 */
package com.renlalia.downloadCenter;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renlalia.lobby.LobbyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cocos2dx-Lua下载模块,主要适用于app自升级
 * 下载结果以json字符串回调给lua:
 * 		downloadFlag(0失败,1下载中,2完成), downloadProgress, fileSize, fileAbsolutePath
 * 注意，暂时没有支持断点续传！
 */
public class DownloadManager {
	/**
	 * Lua function handle that receives every status string; it is released after a finished or
	 * error report, so each checkUpdate needs a fresh one.
	 */
	private int m_notify_processor;
	
	/**
	 * Created lazily by getInstance and shared by the static checkUpdate and cancelUpdate entry
	 * points.
	 */
	private static DownloadManager m_instance = null;
	private AppActivity m_mainActivity = null;
	
	public String logtitle = "baiduMobile_DownloadManager";
	
	/**
	 * 当前重试次数
	 * */
	private int m_retry_count = 0;
	
	/**
	 * 下载文件大小
	 * */
	private float m_apk_file_size = 0;
	
	/**
	 * 需要下载的文件地址
	 * */
	private String m_download_url;
	
	/**
	 * apk文件名称
	 * @ e.g.:test.apk，需要带上后缀名
	 * */
	private String m_apk_file_name;
	
	/**
	 * apk文件下载目录
	 * */
	private String m_apk_save_path;
	
	/*责令下载线程停止*/
	private boolean m_cancel_download = false;
	
	/*负责刷新下载进度*/
	private Handler m_downloadHandler;
	
	
    /**
     * Builds the JSON sent to Lua, starting with downloadFlag 0 and downloadProgress 0; each
     * setter overwrites one key and returns the same object.
     */
    class DownloadResult{
    	private JSONObject resultbuffer;
    	public DownloadResult(){
    		try{
    			resultbuffer = new JSONObject();
    			resultbuffer.put("downloadFlag", 0);
    			resultbuffer.put("downloadProgress", 0);
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
    	}
    	
    	/*
    	*设置下载阶段的标志
    	* 
    	* */
    	public JSONObject setFlag(int flag) throws JSONException{
    		return resultbuffer.put("downloadFlag", flag);
    	}
    	
    	/*
    	*设置下载进度，范围0-100
    	*
    	* */
    	public JSONObject setProgress(int progress) throws JSONException{
    		return resultbuffer.put("downloadProgress", progress);
    	}
    	
    	/*
    	*设置文件大小
    	*float格式
    	* */
    	public JSONObject setFileSize(float fileSize) throws JSONException{
    		return resultbuffer.put("fileSize", fileSize);
    	}
    	/**
    	 * Writes the m_apk_file_name field under fileAbsolutePath; once the worker has resolved
    	 * the target file, that field holds the full path inside the download folder.
    	 */
    	public JSONObject setFilePath(String path) throws JSONException{
    		return resultbuffer.put("fileAbsolutePath", m_apk_file_name);
    	}
    	
    	/*
    	*返回最终的json数据
    	*
    	*/
    	public JSONObject getResult(){
    		return resultbuffer;
    	}
    }
	
	/**
	 * Fixed numeric settings for the worker: the retry limit and delay, the read buffer size and
	 * the connect and read timeouts, each read through getArgs.
	 */
	public enum RetryArgs{
		// /*无论何时都请检查在异常下载失败时的最大尝试次数和每次尝试之间的延迟。*/
		//单位:次数,默认重试15次
		maxLimit(15),
		//单位:毫秒,默认0.5秒后再次发起访问
		delayTime(500),
		//单位:byte
		fileCacheSize(1024),
		// 如果一直无法从服务器获取下载文件,请提升这里的两个超时时间.*/
		connectTimeOut(30000),
		readTimeOut(30000)
		;
		
		/**
		 * 整型数据型
		 * */
		private int args = 0;
		
		private RetryArgs(int code){
			this.args = code;
		}
		
		public int getArgs(){
			return args;
		}
	}
	

	
	/**
	 * Each code serves both as Message.what and as the downloadFlag value Lua receives: 0 error, 1
	 * in progress, 2 finished.
	 */
	public enum StageDef{
		downloadError(0),
		download(1),
		downloadFinished(2)
		;
		
		/**
		 * 整型数据型
		 * */
		private int code = 0;
		
		private StageDef(int code){
			this.code = code;
		}

		/**
		 * 获得整型的字符串形式
		 * @return 整型的字符串形式
		 */
		@Override
		public String toString() {
			// Yields the code digits, for example "2" for downloadFinished, not the constant name.
			return String.valueOf(code);
		}

		/**
		 * 获得整型的值
		 * @return 整型值
		 */
		public int getCode() {
			return code;
		}
	}
	
	public DownloadManager(AppActivity mainActivity){
		this.m_mainActivity = mainActivity;
	}

	/**
	 * app内部更新
	 * @param download_url
	 * 下载地址
	 * @param apk_file_name
	 * 更新后的文件名称
	 * @param notify_processor
	 * 结果返回的接口
	 */
	public static void checkUpdate(String download_url, String apk_file_name,int notify_processor){
		// The arguments are stored before startDownload because the worker reads the URL and file
		// name fields only when it runs.
		DownloadManager.getInstance().setUpdateArgs(download_url, apk_file_name, notify_processor);
		DownloadManager.getInstance().startDownload();
	}
	
	public static void cancelUpdate(){
		// Only sets the flag; the worker notices it after writing its next chunk and then reports
		// the error stage.
		DownloadManager.getInstance().setCancelArgs();
	}
	
	/**
	 * 通知下载信息
	 * @param current_stage
	 * 当前阶段
	 * @param current_progress
	 * 当前进度
	 */
	public void notifyDownloadStatus(final int current_stage,final int current_progress) {
		// The stage and progress are captured as finals and handled later on the Cocos2d-x GL
		// thread, not on the looper thread.
		m_mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	DownloadResult resultBuffer = new DownloadResult();
        		try{
        			resultBuffer.setFlag(current_stage);
        			resultBuffer.setProgress(current_progress);
        			resultBuffer.setFilePath(m_apk_file_name);
        			resultBuffer.setFileSize(m_apk_file_size);
        		}catch(JSONException e){
        			e.printStackTrace();
        		}
                // After the callback, a finished (2) or error (0) stage clears the cancel flag, so
                // the next download is not stopped at once, and frees the Lua handle; progress
                // reports (1) leave both untouched.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_notify_processor, resultBuffer.getResult().toString());
                
                /*取消下载服务*/
                if(current_stage == StageDef.downloadFinished.getCode() || current_stage == StageDef.downloadError.getCode()){
                	/*复原标记*/
                	m_cancel_download = false;
                	/*释放下载调用结果的接口*/
                	Cocos2dxLuaJavaBridge.releaseLuaFunction(m_notify_processor);
                }
            }
        });
	}
	
	// 获取DownloadManager类的静态单实例
	public static DownloadManager getInstance() {
		if (m_instance == null) {
			// The activity current at the first call is cast to AppActivity and kept for every
			// later notification.
			m_instance = new DownloadManager((AppActivity)LobbyApplication.getInstance().getCurrentActivity());
		}
		return m_instance;
	}

	public void setUpdateArgs(final String downloadurl, final String apk_file_name,final int notify_processor){
		m_download_url = downloadurl;
		m_apk_file_name = apk_file_name;
		m_notify_processor = notify_processor;
		/*一切正常 允许下载*/
		m_cancel_download = false;
		// Resetting the count gives each new download its full set of retries, since the worker
		// only ever increments it.
		m_retry_count = 0;
	}
	
	public void setCancelArgs(){
		m_cancel_download = true;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; the appended
	 * separator stops a sibling such as /sd/download4BaiduMobileX/a.apk from matching
	 * /sd/download4BaiduMobile.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	public void startDownload(){
		/*同时开启用于主线程通信的消息队列*/
		new Thread(){
			@Override
			public void run() {
				// Binds a message queue to this thread, so a Handler created below delivers its
				// messages here.
				Looper.prepare();
				// The handler is built only on the first call's thread; later calls reuse it
				// together with that thread's looper.
				if(m_downloadHandler == null){
				m_downloadHandler = new Handler(){
					@Override
					public void handleMessage(Message msg)
					{
						notifyDownloadStatus(msg.what,msg.arg1);
					}
				};
				}
				/*开始执行下载工作*/
				new downloadApkThread().start();
				// Only the thread the handler was built on enters the loop; threads from later
				// calls start a worker and end. Messages the worker sends before loop starts wait
				// in the queue until it runs.
				if(m_downloadHandler.getLooper() == Looper.myLooper())
					Looper.loop();
			}
		}.start();
	}
	
	/*异步线程执行下载apk工作*/
	private class downloadApkThread extends Thread{
		@Override
		public void run(){
			// The whole download sits in this try, so any exception (bad URL, I/O failure, the
			// folder check) ends in an error-stage message.
			try{
				// Set when storage is not mounted, retries run out, the folder cannot be created
				// or the download is cancelled; the flag becomes a single error message at the
				// end.
				boolean goto_error_process = false;
				//如果相等的话表示sd卡存在
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					//文件下载路径
					m_apk_save_path = Environment.getExternalStorageDirectory() + "/download4BaiduMobile";
					//打开连接
					URL url_cache = new URL(m_download_url);
					// Connects once up front; the loop below reconnects only while the
					// Content-Length stays unknown.
					HttpURLConnection conn = (HttpURLConnection)url_cache.openConnection();
					//设置连接超时间为30秒
					conn.setConnectTimeout(RetryArgs.connectTimeOut.getArgs());
					//设置读取超时间为30秒
					conn.setReadTimeout(RetryArgs.readTimeOut.getArgs());
					conn.setRequestProperty("connection", "false");
					//尝试连接
					conn.connect();
					//获取文件大小
					m_apk_file_size = conn.getContentLength();
					/*无论何时都请检查在异常下载失败时的最大尝试次数和每次尝试之间的延迟。*/
					
					// 如果一直无法从服务器获取下载文件,请提升这里的两个超时时间.*/
					while(m_apk_file_size==-1){
						// getContentLength gives -1 when the length is unknown; each pass waits
						// 500 ms, reconnects and counts one retry, and the flag is set once the
						// count reaches 15.
						Log.d(logtitle, "failed once.retry count is:" + m_retry_count + ",sleep time is:" + RetryArgs.delayTime.getArgs());
						conn.disconnect();
						sleep(RetryArgs.delayTime.getArgs());
						url_cache = new URL(m_download_url);
						conn = (HttpURLConnection)url_cache.openConnection();
						conn.setConnectTimeout(RetryArgs.connectTimeOut.getArgs());
						conn.setReadTimeout(RetryArgs.readTimeOut.getArgs());
						conn.setRequestProperty("connection", "false");
						conn.connect();
						m_apk_file_size = conn.getContentLength();
						++m_retry_count;
						if(m_retry_count>=RetryArgs.maxLimit.getArgs()){
							goto_error_process = true;
							break;
						}
					}
				
					// Reached only with a known length, because retries that run out set the flag.
					if(!goto_error_process){
						//获取当前文件
						InputStream  inBuffer  = conn.getInputStream();
						File filebuffer = new File(m_apk_save_path);
						//判断文件目录是否存在
						if(!filebuffer.exists() && !filebuffer.mkdir()) {
							goto_error_process = true;
						}
						File file_cache = new File(m_apk_save_path,m_apk_file_name);
						// Rejects a name that resolves outside the download folder, such as
						// "../x.apk"; the stream is closed and the thrown IOException goes to the
						// catch below.
						if(!isInsideFolder(filebuffer, file_cache)){
							inBuffer.close();
							throw new IOException("file name leaves download folder: " + m_apk_file_name);
						}
						// From here the field holds the full path, which every later status JSON
						// reports.
						m_apk_file_name = file_cache.getPath();
						FileOutputStream outbuffer = new FileOutputStream(file_cache);
						// Running total of bytes read, used for the percentage.
						int count = 0;
						byte[] buf = new byte[RetryArgs.fileCacheSize.getArgs()];
						while(true){
							int read_size = inBuffer.read(buf);
							// read returns -1 at end of stream, so Math.max keeps the total from
							// dropping by one on the last pass.
							count += Math.max(read_size, 0);
							Message msg_buffer = Message.obtain();
					        msg_buffer.what = StageDef.download.getCode();
					        // Percent of the Content-Length, truncated: with 512 of 2048 bytes
					        // read, (512/2048)*100 gives 25. The end-of-stream pass still sends
					        // one such message before the finished stage.
					        msg_buffer.arg1 = (int)(((float)count/m_apk_file_size)*100);
					        m_downloadHandler.sendMessage(msg_buffer);
							// A read of 0 or -1 ends the loop as a finished download.
							if (read_size <= 0) {
								m_downloadHandler.sendEmptyMessage(StageDef.downloadFinished.getCode());
								break;
							}
							outbuffer.write(buf, 0, read_size);
							// Polled only after a chunk is written, so one more chunk of up to
							// 1024 bytes can reach the file after cancelUpdate.
							if(m_cancel_download){
								goto_error_process = true;
								break;
							}
						}
						inBuffer.close();
						outbuffer.close();
					}
				}else{
					goto_error_process = true;
				}
				// Failures report progress 0 with the error stage, which also makes
				// notifyDownloadStatus release the Lua handle.
				if(goto_error_process){
					Message msg_buffer = Message.obtain();
			        msg_buffer.what = StageDef.downloadError.getCode();
			        msg_buffer.arg1 = 0;
			        m_downloadHandler.sendMessage(msg_buffer);
				}
			}catch(Exception e){
				e.printStackTrace();
				// An exception gets the same error report as the flagged failures.
				Message msg_buffer = Message.obtain();
		        msg_buffer.what = StageDef.downloadError.getCode();
		        msg_buffer.arg1 = 0;
		        m_downloadHandler.sendMessage(msg_buffer);
			}
		}
	}
}
