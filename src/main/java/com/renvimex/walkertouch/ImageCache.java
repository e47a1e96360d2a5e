package com.renvimex.walkertouch;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Webからローカルで作成したImageBMPをキャッシュするClass<br>
 * 大きなイメージのBMPをどっかにキャッシュ管理する機構を作る
 */
public class ImageCache
{

	/**
	 * キャッシュマップ<br>
	 * <pre>
	 * キー文字列と画像のペアで管理されている
	 * </pre>
	 */
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	/**
	 * BMPをキャッシュから取り出す
	 * @param key キー文字列
	 * @return BMP画像、なければnullを返す
	 */
	static public Bitmap getImage(String key)
	{
		// Static map shared by all callers with no size limit, held until clearCache. A key stored
		// with null also returns null.
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		return null;
	}
	
	/**
	 * BMPをキャッシュに保存する
	 * @param key キー文字列
	 * @param value BMP画像
	 */
	static public void setImage(String key, Bitmap value)
	{
		cache.put(key, value);
	}
	
	/**
	 * キャッシュをクリアする
	 */
	static public void clearCache()
	{
		cache.clear();
	}
	
}
