/*
 * Runs repeating Lua callbacks on background looper threads, with one worker per item id.
 * startPushCheck goes through the lazily created singleton to updateArgs. updateArgs disposes any
 * worker already stored for that id, then stores and starts a new pushSlaver. Each pushSlaver
 * starts its own thread with a Looper and Handler, and its Runnable calls the Lua function and
 * then reposts itself after the interval. dispose stops the reposting, quits that looper and
 * releases the Lua function handle.
 */
package com.renlalia.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlalia.utils.Util;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class localPushMessage
{
	public static String logtitle = "baiduMobile_localPushMessage";
	private static localPushMessage m_instance;
	public AppActivity m_mainActivity;
	
	/**
	 * 启动线程
	 */
	public static void startPushCheck(int activity_id,int check_space,int notify_processor)
	{			
		Log.d(logtitle,"startPushCheck.");		
		localPushMessage.getInstance().updateArgs(activity_id,check_space,notify_processor);
	}

	private localPushMessage()
	{
	}

	public static localPushMessage getInstance()
	{
		if (localPushMessage.m_instance == null)
		{
			localPushMessage.m_instance = new localPushMessage();
		}
		return localPushMessage.m_instance;
	}

	/**
	 * Maps an item id to its running worker; because updateArgs disposes before it puts, each id
	 * has at most one live worker.
	 */
	private HashMap<Integer,pushSlaver> m_slaver_store = new HashMap<Integer,pushSlaver>();
	
	public void updateArgs(int item_id,int check_space,int check_processor)
	{	
		pushSlaver single_slaver = m_slaver_store.get(item_id);
		if (single_slaver != null)
		{
			single_slaver.dispose();
		}
		pushSlaver newSlaver = new pushSlaver(check_space,check_processor);
		m_slaver_store.put(item_id, newSlaver);	
		newSlaver.doProcessor();		
	}
	
	class pushSlaver
	{
		private int mCallback = 0;
		private int mCheckInterval = 0;
		private Handler m_handler;
        private Runnable m_runnable;
        
		public pushSlaver(int check_space,int processor)
		{
			mCheckInterval = check_space;
			mCallback = processor;
			
			/**
			 * 构建任务代码块
			 */
	        m_runnable = new Runnable()
	        {			
				@Override
				public void run()
				{
					/**
					 * 执行lua脚本中回调
					 */
					Util.callLuaFunc(mCallback, "");					
					// The interval is in seconds and is turned into milliseconds, so check_space
					// 30 posts again after 30000 ms. Reposting after every call keeps the cycle
					// going until dispose removes the runnable.
					m_handler.postDelayed(m_runnable, mCheckInterval*1000);//再次启动接力
				}
			};
			
		}
		
		/**
		 * 抽象出独立线程处理函数以便支持重复调用
		 */
		public void doProcessor()
		{		
			if (m_handler == null)
			{		
				Thread thread = new Thread()
				{
					public void run()
					{				
						// Looper.prepare must come before the Handler is built, because a Handler
						// made with no arguments binds to the calling thread's looper.
						Looper.prepare();				
						if (m_handler == null){
							m_handler = new Handler(){};			
							m_handler.postDelayed(m_runnable, mCheckInterval*1000);//首次延迟执行
							// This blocks the worker thread, running posted runnables until
							// dispose calls quit on this looper.
							Looper.loop();			
						}
					}
				};
		        thread.start(); 
			}
		}
		
		public void dispose()
		{
			// The runnable is removed before the looper quits, and then the Lua function handle is
			// released. Any exception is printed and swallowed, so updateArgs still goes on to
			// install the replacement worker.
			try{
	            m_handler.removeCallbacks(m_runnable);
	            m_handler.getLooper().quit();
	            Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallback);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
