/*
 * Captures the generic type List<CreditContent> so Gson can read the full element type at run time
 * through getType().
 */
package com.elnelio;

import com.elnelio.SettingActivity.CreditFragment.CreditAdapter;
import com.elnelio.data.CreditContent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CreditContentListTypeToken extends TypeToken<List<CreditContent>>{
	final CreditAdapter adapter;
	
	CreditContentListTypeToken(CreditAdapter adapter){
		this.adapter = adapter;
	}
}
