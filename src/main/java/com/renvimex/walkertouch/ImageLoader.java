/*
 * Loads a bitmap from a URL into any view in the background. The download is saved to a cache file
 * and decoded, then set as the image of an ImageView or as the background of any other view,
 * optionally resizing the view by a scale factor. The view is held only weakly, so the result is
 * dropped if the view was collected, and the listener reports success or failure.
 */
package com.renvimex.walkertouch;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader<T extends View>
{
	
	private String							_url;
	private WeakReference<T>	_view;
	private OnLoadedListener			_listener;
	private float								_scale		= 0;
	
	public interface OnLoadedListener
	{
		public void onFinish(View view, Bitmap image);
		public void onError(View view);
	};
	public ImageLoader(T view, String url, OnLoadedListener listener)
	{
		_view = new WeakReference<T>(view);
		_url = new String(url);
		_listener = listener;
	}
	
	/**
	 * Zero, the default, leaves the view's size alone; otherwise its layout size becomes the
	 * bitmap size times scale, e.g. 200x100 at 1.5 gives 300x150.
	 */
	void setScale(float scale)
	{
		_scale = scale;
	}
	
	void execute()
	{
		new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected void onPreExecute()
			{
				
			}
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				String filename = C.getCacheName(_url);
				// A failed download returns null, which leads to onError; otherwise the cached
				// file is decoded.
				if( !NET.loadHttp(_url, filename) )
				{
					return null;
				}
				Bitmap bitmap = C.loadBitmapFile(C.app, filename);
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				if( bitmap != null )
				{
					View view = _view.get();
					if (view != null) 
					{
						if( view instanceof ImageView )
							((ImageView)view).setImageBitmap(bitmap);
						else if( view instanceof View )
						{
							BitmapDrawable image = new BitmapDrawable( view.getContext().getResources(), bitmap);
							view.setBackground(image);
						}
						
						if( _scale!=0 )
						{
							ViewGroup.LayoutParams lp = view.getLayoutParams();
							lp.width = (int)(bitmap.getWidth()*_scale);
							lp.height = (int)(bitmap.getHeight()*_scale);
							view.setLayoutParams(lp);
						}
						
						if( _listener!=null )
						{
							_listener.onFinish(view, bitmap);
						}
					}
				}
				else
				{
					View view = _view.get();
					if (view != null)
					{
						if( _listener!=null )
						{
							_listener.onError(view);
						}
					}
				}
			}
		}.execute();
	}
	
}
