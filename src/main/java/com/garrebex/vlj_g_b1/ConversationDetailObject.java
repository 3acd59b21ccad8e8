/*
 * Value object for one word of a conversation sentence. All five fields are set only by the
 * constructor; callers read the word, the table position it moves to and the image resource.
 */
package com.garrebex.vlj_g_b1;

/**
 * 会話文の単語1つ分の情報
 * (文章番号, 文章内の順番, 単語, 移動先の表の位置, 表に表示する画像)
 */
public class ConversationDetailObject {

	/**文章番号*/
	private int		group;
	/**文章内の順番*/
	private int		index;
	/**単語*/
	private String	word;
	/**移動先の表の位置(0～7)*/
	private int		position;
	/**表に表示する画像*/
	private int		resource;

	public ConversationDetailObject(int group, int index, String word, int position, int resource) {
		this.group = group;
		this.index = index;
		this.word = word;
		this.position = position;
		this.resource = resource;
	}

	public String getWord() {
		return word;
	}

	public int getPosition() {
		return position;
	}

	public int getResource() {
		return resource;
	}
}
