/*
 * Wraps one private SharedPreferences file whose name is built from NAME, an optional prefix and,
 * in isolate mode, the current user's phone from UserManager. Each put writes at once unless
 * edit() has opened a batch; then puts are staged on the shared editor until commit() writes them
 * together.
 */
package com.valvalio.zt4android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvalio.zt4android.manager.UserManager;

public class SharedPreferencesUtils {
	private SharedPreferences sp;
	/**
	 * Non-null only between edit() and commit(); while it is set, put methods stage values instead
	 * of committing them.
	 */
	private SharedPreferences.Editor editor;
	private static final String NAME = "com.valvalio.zt4android";
	
	
	public SharedPreferencesUtils(Context context) {
		// Without isolate mode, every user shares this one file.
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	 //隔绝模式
	  public SharedPreferencesUtils(Context context, boolean isolate) {
		    if (isolate) {
		      UserManager userManager = UserManager.getInstance();		      
		      // The phone is read once, here, so each user gets a separate file and a user who
		      // switches in later needs a new instance.
		      sp = context.getSharedPreferences(NAME + "." + userManager.getCurrentUserPhone(), Context.MODE_PRIVATE);
		    } else {
		      sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		    }
		  }
	  
	  public SharedPreferencesUtils(Context context, String prefix) {
		    sp = context.getSharedPreferences(NAME + "." + prefix, Context.MODE_PRIVATE);
		  }
	
	 // 隔绝模式
	  public SharedPreferencesUtils(Context context, String prefix, boolean isolate) {
		    if (isolate) {
		      UserManager userManager = UserManager.getInstance();		      
		      // For prefix cfg this opens com.valvalio.zt4android.cfg. followed by the current
		      // user's phone.
		      sp = context.getSharedPreferences(NAME + "." + prefix + "." + userManager.getCurrentUserPhone(), Context.MODE_PRIVATE);
		    } else {
		      sp = context.getSharedPreferences(NAME + "." + prefix, Context.MODE_PRIVATE);
		    }
		  }
	 
	  /**
	   * 写入字符串
	   */
	  public void putString(String k, String v) {
	    boolean autoCommit = false;
	    if (editor == null) {
	      editor = sp.edit();
	      // No batch is open, so this call owns the editor it made and must commit and drop it.
	      autoCommit = true;
	    }
	    editor.putString(k, v);
	    if (autoCommit) {
	      editor.commit();
	      // Clearing the field returns the object to unbatched mode for the next put.
	      editor = null;
	    }
	  }
	 
	  /**
	   * 获取字符串
	   */
	  public String getString(String k, String def) {
	    // Values staged after edit() are not seen here until commit().
	    return sp.getString(k, def);
	  }
	 
	  /**
	   * 写入整数
	   */
	  public void putInt(String k, int v) {
	    boolean autoCommit = false;
	    if (editor == null) {
	      editor = sp.edit();
	      autoCommit = true;
	    }
	    editor.putInt(k, v);
	    if (autoCommit) {
	      editor.commit();
	      editor = null;
	    }
	  }
	 
	  /**
	   * 获取整数
	   */
	  public int getInt(String k, int def) {
	    return sp.getInt(k, def);
	  }
	 
	  /**
	   * 写入 long 型整数
	   */
	  public void putLong(String k, long v) {
	    boolean autoCommit = false;
	    if (editor == null) {
	      editor = sp.edit();
	      autoCommit = true;
	    }
	    editor.putLong(k, v);
	    if (autoCommit) {
	      editor.commit();
	      editor = null;
	    }
	  }
	 
	  /**
	   * 获取 long 型整数
	   */
	  public long getLong(String k, long def) {
	    return sp.getLong(k, def);
	  }
	 
	  /**
	   * 写入单精度浮点数
	   */
	  public void putFloat(String k, float v) {
	    boolean autoCommit = false;
	    if (editor == null) {
	      editor = sp.edit();
	      autoCommit = true;
	    }
	    editor.putFloat(k, v);
	    if (autoCommit) {
	      editor.commit();
	      editor = null;
	    }
	  }
	 
	  /**
	   * 获取单精度浮点数
	   */
	  public float getFloat(String k, float def) {
	    return sp.getFloat(k, def);
	  }
	 
	  /**
	   * 写入布尔值
	   */
	  public void putBoolean(String k, boolean v) {
	    boolean autoCommit = false;
	    if (editor == null) {
	      editor = sp.edit();
	      autoCommit = true;
	    }
	    editor.putBoolean(k, v);
	    if (autoCommit) {
	      editor.commit();
	      editor = null;
	    }
	  }
	 
	  /**
	   * 获取布尔值
	   */
	  public boolean getBoolean(String k, boolean def) {
	    return sp.getBoolean(k, def);
	  }
	 
	  /**
	   * 开始编辑，在需要写入大量数据时，可替代频繁调用的 put** 方法
	   */
	  public void edit() {
	    if (editor == null) {
	      // A second edit() keeps the open editor, so values already staged stay in the batch.
	      editor = sp.edit();
	    }
	  }
	 
	  /**
	   * 提交更改的数据
	   */
	  public void commit() {
	    if (editor != null) {
	      // Writes the staged values in one synchronous commit; without an open batch this does
	      // nothing.
	      editor.commit();
	      editor = null;
	    }
	  }
}
