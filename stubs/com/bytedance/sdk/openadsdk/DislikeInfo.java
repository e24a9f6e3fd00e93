// Stand-in for the ad SDK (not served by a registry): the reasons a user can give for disliking an ad.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;

    DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    // Blank ads carry no personalization prompt.
    public PersonalizationPrompt getPersonalizationPrompt() {
        return null;
    }
}
