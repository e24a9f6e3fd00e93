// Stand-in for the ad SDK (not served by a registry): the personalization prompt of a dislike
// dialog. The blank ads have none.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
