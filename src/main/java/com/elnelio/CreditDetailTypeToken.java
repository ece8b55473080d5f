/*
 * Captures List<CreditContent> as a run-time type for Gson when one credit entry's content is
 * parsed.
 */
package com.elnelio;

import com.elnelio.data.CreditContent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CreditDetailTypeToken extends TypeToken<List<CreditContent>>{
	final CreditDetailClickListener listener;
	
	CreditDetailTypeToken(CreditDetailClickListener listener){
		this.listener = listener;
	}
}
