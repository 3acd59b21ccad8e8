/*
 * Describes one option belonging to a TrainingUtiYoso item: its own id, the owning utiyosoId, a
 * type code, a position code, a group flag and number, a card id and a word. It implements
 * Android's Parcelable by writing seven ints and then the word in a fixed order, and by reading
 * them back in the same order through the Parcel constructor that CREATOR calls. Field-by-field
 * equals and hashCode let choice lists inside TrainingUtiYoso compare by content.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainingUtiYosoChoice  implements Parcelable {
	public static final int POSITION_NONE = 0;
	public static final int POSITION_LEFT = 1;
	public static final int POSITION_CENTER = 2;
	public static final int POSITION_RIGHT = 3;
	/** ４・５・６がどこの場所で答え発音されるかの指定 */
	public static final int POSITION_LEFT2 = 4;
	public static final int POSITION_CENTER2 = 5;
	public static final int POSITION_RIGHT2 = 6;
	
	public static final int TYPE_DUMMY = 1;
	public static final int TYPE_ANSWER = 2;
	public static final int TYPE_EXAMPLE = 3;
	
	public static final int GROUPFLG_OFF = 0;
	public static final int GROUPFLG_ON = 1;
	
	/**
	 * Stores the arguments as given. type, position and groupFlg are not checked against the
	 * TYPE_, POSITION_ or GROUPFLG_ constants, so any int can be stored.
	 */
	public TrainingUtiYosoChoice(int id, int utiyosoId, int type, int position, int groupFlg, int groupNumber, int cardId, String word) {
		this.id = id;
		this.utiyosoId = utiyosoId;
		this.type = type;
		this.position = position;
		this.groupFlg = groupFlg;
		this.groupNumber = groupNumber;
		this.cardId = cardId;
		this.word = word;
	}
	
	/**
	 * Reads must follow writeToParcel's order exactly: id, utiyosoId, type, position, groupFlg,
	 * groupNumber, cardId, then word. Reordering either side shifts every later value into the
	 * wrong field.
	 */
	public TrainingUtiYosoChoice(Parcel source) {
		this.id = source.readInt();
		this.utiyosoId = source.readInt();
		this.type = source.readInt();	
		this.position = source.readInt();
		this.groupFlg = source.readInt();
		this.groupNumber = source.readInt();
		this.cardId = source.readInt();
		this.word = source.readString();
	}
	
	@Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel holds no file descriptors.
        return 0;
    }
 
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// A null word can be written; readString then gives null back, so the round trip keeps
    	// null.
    	dest.writeInt(this.id);
    	dest.writeInt(this.utiyosoId);
    	dest.writeInt(this.type);
    	dest.writeInt(this.position);
    	dest.writeInt(this.groupFlg);
    	dest.writeInt(this.groupNumber);
    	dest.writeInt(this.cardId);
    	dest.writeString(this.word);
    }
	
	/**
	 * Android looks up this static CREATOR field to rebuild instances and arrays when
	 * unparcelling; createFromParcel hands the Parcel to the reading constructor.
	 */
	public static final Parcelable.Creator<TrainingUtiYosoChoice> CREATOR = new Parcelable.Creator<TrainingUtiYosoChoice>(){
        @Override
        public TrainingUtiYosoChoice[] newArray(int size){
            // Returns an array of the requested size whose slots are all null, for Android to fill
            // in.
            return new TrainingUtiYosoChoice[size];
        }
         
        @Override
        public TrainingUtiYosoChoice createFromParcel(Parcel source){
            return new TrainingUtiYosoChoice(source);
        }
    };
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public int getUtiyosoId() {
		return utiyosoId;
	}
	public void setUtiyosoId(int utiyosoId) {
		this.utiyosoId = utiyosoId;
	}

	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getGroupFlg() {
		return groupFlg;
	}
	public void setGroupFlg(int groupFlg) {
		this.groupFlg = groupFlg;
	}

	public int getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public int getCardId() {
		return cardId;
	}
	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	@Override
	public String toString() {
		return "TrainingUtiyosoChoice [id=" + id + ", utiyosoId=" + utiyosoId
				+ ", type=" + type + ", position=" + position + ", groupFlg="
				+ groupFlg + ", groupNumber=" + groupNumber + ", cardId="
				+ cardId + ", word=" + word + "]";
	}

	@Override
	public int hashCode() {
		// Example: with cardId 5 and groupFlg 1, the first two steps give 31*1+5 = 36, then
		// 31*36+1 = 1117. A null word adds 0, and int overflow wraps silently.
		final int prime = 31;
		int result = 1;
		result = prime * result + cardId;
		result = prime * result + groupFlg;
		result = prime * result + groupNumber;
		result = prime * result + id;
		result = prime * result + position;
		result = prime * result + type;
		result = prime * result + utiyosoId;
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares all eight fields, which are the same set hashCode uses, so equal choices always
		// hash alike.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check uses getClass rather than instanceof, so a subclass instance never equals a
		// plain TrainingUtiYosoChoice.
		if (getClass() != obj.getClass())
			return false;
		TrainingUtiYosoChoice other = (TrainingUtiYosoChoice) obj;
		if (cardId != other.cardId)
			return false;
		if (groupFlg != other.groupFlg)
			return false;
		if (groupNumber != other.groupNumber)
			return false;
		if (id != other.id)
			return false;
		if (position != other.position)
			return false;
		if (type != other.type)
			return false;
		if (utiyosoId != other.utiyosoId)
			return false;
		if (word == null) {
			if (other.word != null)
				return false;
		} else if (!word.equals(other.word))
			return false;
		return true;
	}

	private int id;
	private int utiyosoId;
	private int type;
	private int position;
	private int groupFlg;
	private int groupNumber;
	private int cardId;
	private String word;
}
