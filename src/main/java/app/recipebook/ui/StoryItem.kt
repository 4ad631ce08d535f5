/*
 * One story's links, title and channel details. A storyUrl of "-" makes StoryListAdapter treat the
 * item as a section row.
 */
package app.recipebook.ui

class StoryItem(
    val storyUrl: String,
    val storyImageUrl: String,
    val title: String?,
    duration: String?,
    val channelName: String?,
    val channelImageUrl: String?
)
