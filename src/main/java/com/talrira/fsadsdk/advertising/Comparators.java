package com.talrira.fsadsdk.advertising;

import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders providers by where their names stand in a comma-separated priority list such as
 * "admob,in_mobi,millennial". Providers the list does not name follow in the order they were added.
 */
public class Comparators {

	abstract static class PriorityComparator<T> implements Comparator<T> {
		private final List<String> mPriorities = new ArrayList<String>();

		PriorityComparator(String priorityList) {
			for (String name : priorityList.split(",")) {
				mPriorities.add(name.trim());
			}
		}

		abstract String nameOf(T provider);

		private int rank(T provider) {
			int idx = mPriorities.indexOf(nameOf(provider));
			return idx < 0 ? Integer.MAX_VALUE : idx;
		}

		@Override
		public int compare(T a, T b) {
			int ra = rank(a);
			int rb = rank(b);
			return ra < rb ? -1 : (ra == rb ? 0 : 1);
		}

		public List<T> sort(List<T> providers) {
			List<T> sorted = new ArrayList<T>(providers);
			// Collections.sort is stable, so unnamed providers keep the order they were added in
			Collections.sort(sorted, this);
			return sorted;
		}
	}

	public static class AdProviderComparator extends PriorityComparator<AdProvider> {
		public AdProviderComparator(String priorityList) {
			super(priorityList);
		}

		@Override
		String nameOf(AdProvider provider) {
			return provider.getName();
		}
	}

	public static class InterstitialProviderComparator extends PriorityComparator<InterstitialProvider> {
		public InterstitialProviderComparator(String priorityList) {
			super(priorityList);
		}

		@Override
		String nameOf(InterstitialProvider provider) {
			return provider.getName();
		}
	}
}
