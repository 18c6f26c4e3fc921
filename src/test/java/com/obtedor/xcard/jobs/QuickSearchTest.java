/*
 * Calls ReceivedContactsQuickSearchTbl.search directly on two in-memory cards, with no Android or
 * server setup. A card is expected when the query matches the initials or full spelling of its
 * Chinese name regardless of case, a part of its mobile number, or its company; matches keep the
 * input order.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.search.ReceivedContactsQuickSearchTbl;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The quick search over received cards: name, its spelling, mobile number or company. */
public class QuickSearchTest {
	private static CardModel card(String name, String mobile, String company) {
		CardModel card = new CardModel();
		card.mName = name;
		// One mobile number per card, in a fixed-size list.
		card.mMoblieList = Arrays.asList(mobile);
		card.mCompany = company;
		return card;
	}

	@Test
	public void findsByNameSpellingNumberAndCompany() {
		CardModel zhang = card("张三", "13900000001", "Acme");
		CardModel li = card("李四", "13800000002", "Globex");
		List<CardModel> all = Arrays.asList(zhang, li);
		ReceivedContactsQuickSearchTbl search = new ReceivedContactsQuickSearchTbl();

		assertEquals(Arrays.asList(zhang), search.search(all, "zs"));
		assertEquals(Arrays.asList(li), search.search(all, "LiSi"));
		assertEquals(Arrays.asList(li), search.search(all, "138000"));
		assertEquals(Arrays.asList(zhang), search.search(all, "acme"));
		// "1" occurs in both mobile numbers, so both cards come back in their input order.
		assertEquals(all, search.search(all, "1"));
		assertEquals(0, search.search(all, "wang").size());
	}
}
