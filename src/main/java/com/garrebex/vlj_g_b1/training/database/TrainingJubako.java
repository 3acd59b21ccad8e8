/*
 * Holds one box of a jubako drill: its problem and lesson ids, grid column and row, and a type
 * that tells dummy, answer and example cells apart. It also carries the displayed word and its
 * size, example image and voice files, a display order, an attached Card and a training name.
 * Through Parcelable a box can pass between Android components. writeToParcel and the Parcel
 * constructor must handle the same values in the same order, and CREATOR rebuilds instances from
 * that stream. equals and hashCode give value semantics over every field except trainingName.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrebex.vlj_g_b1.util.StringUtil;

/**
 * 重箱ドリルのボックスの値を設定するクラス。
 */
public class TrainingJubako implements Parcelable
{
    /*----------------------------------------------------------------------------------*/
    /* Constants                                                                        */
    /*----------------------------------------------------------------------------------*/

    /**
     * 問題なし
     */
    public static final int TYPE_DUMMY = 1;

    /**
     * 回答のセル
     */
    public static final int TYPE_ANSWER = 2;

    /**
     * 回答例のセル
     */
    public static final int TYPE_EXAMPLE = 3;

    /*----------------------------------------------------------------------------------*/
    /* Static Constants                                                                 */
    /*----------------------------------------------------------------------------------*/
    public static final Creator<TrainingJubako> CREATOR = new Creator<TrainingJubako>()
    {
        // The framework calls this when unparceling; it delegates to the Parcel constructor, which
        // consumes the values in write order.
        @Override
        public TrainingJubako createFromParcel(final Parcel source)
        {
            return new TrainingJubako(source);
        }

        // Lets the framework allocate a typed array when several boxes are unparceled together;
        // every element starts as null.
        @Override
        public TrainingJubako[] newArray(final int size)
        {
            return new TrainingJubako[size];
        }
    };

    /*----------------------------------------------------------------------------------*/
    /* Attributes                                                                       */
    /*----------------------------------------------------------------------------------*/

    /**
     * 問題ID
     */
    private int trainingId;

    /**
     * 回答例の画像ファイル
     */
    private String answerImageFile;

    /**
     * 回答例の音声ファイル
     */
    private String answerImageVoice;

    /**
     * 表示順
     */
    private int sort;

    /**
     * 重箱ID
     */
    private int jubakoId;

    /**
     * タイプ
     */
    private int type;

    /**
     * 列番号
     */
    private int x;

    /**
     * 行番号
     */
    private int y;

    /**
     * 問題文
     */
    private String word;

    /**
     * テキストサイズ
     */
    private String wordSize;

    /*
     * カードデータ
     */
    private Card card;

    /**
     * 訓練名
     */
    private String trainingName;

    /**
     * Lesson the box belongs to; it is the second value in the parcel stream and takes part in
     * equals and hashCode.
     */
    private int lessonId;

    /*----------------------------------------------------------------------------------*/
    /* Constructors                                                                     */
    /*----------------------------------------------------------------------------------*/

    public TrainingJubako(int trainingId, int lessonId, String answerImageFile, String answerImageVoice, int sort, int jubakoId, int type, int x, int y, String word, String wordSize, Card card, String trainingName)
    {
        // Arguments are taken as given, with no range or null checks; card is stored by reference,
        // so later changes to that Card object show through this box.
        this.trainingId = trainingId;
        this.lessonId = lessonId;
        this.answerImageFile = answerImageFile;
        this.answerImageVoice = answerImageVoice;
        this.sort = sort;
        this.jubakoId = jubakoId;
        this.trainingId = trainingId;
        this.type = type;
        this.x = x;
        this.y = y;
        this.word = word;
        this.wordSize = wordSize;
        this.card = card;
        this.trainingName = trainingName;
    }

    /**
     * インスタンスのコンストラクタ。Parcelクラス。
     *
     * @param source : 元になるオブジェクト
     */
    public TrainingJubako(final Parcel source)
    {
        // A Parcel carries no field names, so these reads must mirror writeToParcel exactly:
        // thirteen values, ints and strings interleaved, with trainingId taking both the first and
        // the seventh slot. Reordering or dropping one on either side shifts every later value
        // into the wrong field.
        this.trainingId = source.readInt();
        this.lessonId = source.readInt();
        this.answerImageFile = source.readString();
        this.answerImageVoice = source.readString();
        this.sort = source.readInt();
        this.jubakoId = source.readInt();
        this.trainingId = source.readInt();
        this.type = source.readInt();
        this.x = source.readInt();
        this.y = source.readInt();
        this.word = source.readString();
        this.wordSize = source.readString();
        // The Card class loader is passed so Parcel can rebuild the app's Card class.
        this.card = source.readParcelable(Card.class.getClassLoader());
        // trainingName travels through the parcel even though toString, equals and hashCode leave
        // it out.
        this.trainingName = source.readString();
    }

    /*----------------------------------------------------------------------------------*/
    /* Methods : Override Parcelable                                                    */
    /*            Override Object                                                       */
    /*----------------------------------------------------------------------------------*/

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The write order here defines the stream format the Parcel constructor reads back; a new
     * field must go in at the same position on both sides.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(this.trainingId);
        dest.writeInt(this.lessonId);
        dest.writeString(this.answerImageFile);
        dest.writeString(this.answerImageVoice);
        dest.writeInt(this.sort);
        dest.writeInt(this.jubakoId);
        dest.writeInt(this.trainingId);
        dest.writeInt(this.type);
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeString(this.word);
        dest.writeString(this.wordSize);
        // writeParcelable records the card's class name, which the reader resolves with Card's
        // class loader; a null card is written as a null marker and reads back as null.
        dest.writeParcelable(this.card, flags);
        dest.writeString(this.trainingName);
    }

    /**
     * 訓練タイトル文字列を取得
     *
     * @return 訓練タイトル文字列
     */
    public String getTrainingName()
    {
        return trainingName;
    }

    /**
     * 訓練タイトル文字列をセット
     *
     * @param trainingName : 訓練タイトル文字列
     */
    public void setTrainingName(String trainingName)
    {
        // Changing the name leaves equals and hashCode unchanged, since neither reads it.
        this.trainingName = trainingName;
    }

    /**
     * 問題IDを取得
     *
     * @return 問題ID
     */
    public int getTrainingId()
    {
        return trainingId;
    }

    /**
     * 問題IDをセット
     *
     * @param trainingId : 問題ID
     */
    public void setTrainingId(int trainingId)
    {
        this.trainingId = trainingId;
    }

    /**
     * @return lessonId
     */
    public int getLessonId()
    {
        return lessonId;
    }

    /**
     * @param lessonId セットする lessonId
     */
    public void setLessonId(int lessonId)
    {
        this.lessonId = lessonId;
    }

    /**
     * 回答例の画像ファイルを取得
     *
     * @return answerImageFile
     */
    public String getAnswerImageFile()
    {
        return answerImageFile;
    }

    /**
     * 回答例の画像ファイルをセット
     *
     * @param answerImageFile : 回答例の画像ファイル
     */
    public void setAnswerImageFile(String answerImageFile)
    {
        this.answerImageFile = answerImageFile;
    }

    /**
     * 回答例の音声ファイルを取得
     *
     * @return answerImageVoice
     */
    public String getAnswerImageVoice()
    {
        return answerImageVoice;
    }

    /**
     * 回答例の音声ファイルをセット
     *
     * @param answerImageVoice : 回答例の音声ファイル
     */
    public void setAnswerImageVoice(String answerImageVoice)
    {
        this.answerImageVoice = answerImageVoice;
    }

    /**
     * 表示順を取得
     *
     * @return sort
     */
    public int getSort()
    {
        return sort;
    }

    /**
     * 表示順をセット
     *
     * @param sort : 表示順
     */
    public void setSort(int sort)
    {
        this.sort = sort;
    }

    /**
     * 回答の言葉を取得
     *
     * @return word
     */
    public String getWord()
    {
        return word;
    }

    /**
     * 回答の言葉をセット
     *
     * @param word : 回答の言葉
     */
    public void setWord(String word)
    {
        this.word = word;
    }

    /**
     * 言葉のサイズを取得
     *
     * @return wordSize
     */
    public String getWordSize()
    {
        return wordSize;
    }

    /**
     * 言葉のサイズをセット
     *
     * @param wordSize : 言葉のサイズ
     */
    public void setWordSize(String wordSize)
    {
        this.wordSize = wordSize;
    }

    /**
     * 重箱IDを取得
     *
     * @return jubakoId
     */
    public int getJubakoId()
    {
        return jubakoId;
    }

    /**
     * 重箱IDをセット
     *
     * @param jubakoId : 重箱ID
     */
    public void setJubakoId(int jubakoId)
    {
        this.jubakoId = jubakoId;
    }

    /**
     * タイプを取得
     *
     * @return type
     */
    public int getType()
    {
        return type;
    }

    /**
     * タイプをセット
     *
     * @param type : タイプ
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * X軸の値を取得
     *
     * @return x
     */
    public int getX()
    {
        return x;
    }

    /**
     * X軸の値をセット
     *
     * @param x : X軸の値をセット
     */
    public void setX(int x)
    {
        this.x = x;
    }

    /**
     * Y軸の値を取得
     *
     * @return y
     */
    public int getY()
    {
        return y;
    }

    /**
     * Y軸の値をセット
     *
     * @param y : Y軸の値
     */
    public void setY(int y)
    {
        this.y = y;
    }

    /**
     * カードを取得
     *
     * @return card
     */
    public Card getCard()
    {
        return card;
    }

    /**
     * カードをセット
     *
     * @param card : カード
     */
    public void setCard(final Card card)
    {
        // card takes part in equals and hashCode, so replacing it, or mutating the shared Card,
        // changes this box's hash; the same holds for the other compared setters while a box sits
        // in a hashed collection.
        this.card = card;
    }

    @Override
    public String toString()
    {
        // Lists every field except trainingName; null strings and a null card appear as the text
        // null through string concatenation.
        return "TrainingJubako [trainingId=" + trainingId + ", lessonId=" + lessonId + ", answerImageFile=" + answerImageFile + ", answerImageVoice=" + answerImageVoice + ", sort=" + sort + ", jubakoId=" + jubakoId + ", type=" + type + ", x=" + x + ", y=" + y + ", word=" + word + ", wordSize=" + wordSize + ", card=" + card + "]";
    }

    @Override
    public int hashCode()
    {
        // Each step computes 31 * result + field over the same twelve fields equals compares, with
        // null references adding 0 and int overflow wrapping. Example: with a null card and
        // jubakoId 4, result is 31 after the first step and 31*31+4 = 965 after the second.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.card == null) ? 0 : this.card.hashCode());
        result = prime * result + this.jubakoId;
        result = prime * result + this.trainingId;
        result = prime * result + this.type;
        result = prime * result + ((this.word == null) ? 0 : this.word.hashCode());
        result = prime * result + ((this.wordSize == null) ? 0 : this.wordSize.hashCode());
        result = prime * result + this.x;
        result = prime * result + this.y;
        result = prime * result + this.lessonId;
        result = prime * result + this.sort;
        result = prime * result + ((this.answerImageFile == null) ? 0 : this.answerImageFile.hashCode());
        result = prime * result + ((this.answerImageVoice == null) ? 0 : this.answerImageVoice.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Identity returns true at once; the getClass comparison means an instance of a subclass
        // never equals a plain TrainingJubako.
        if (this == obj)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (getClass() != obj.getClass())
        {
            return false;
        }

        final TrainingJubako other = (TrainingJubako) obj;

        // card is compared with its own equals after a null check on this side; two null cards
        // count as equal.
        if (this.card == null)
        {
            if (other.card != null)
            {
                return false;
            }
        }
        else if (!this.card.equals(other.card))
        {
            return false;
        }

        // Ints compare with !=, and the four strings go through StringUtil.isMatch, whose handling
        // of null decides whether a null and a set string differ; the first difference found
        // returns false.
        if (this.jubakoId != other.jubakoId)
        {
            return false;
        }
        else if (this.trainingId != other.trainingId)
        {
            return false;
        }
        else if (this.type != other.type)
        {
            return false;
        }
        else if (!StringUtil.isMatch(this.word, other.word))
        {
            return false;
        }
        else if (!StringUtil.isMatch(this.wordSize, other.wordSize))
        {
            return false;
        }
        else if (this.x != other.x)
        {
            return false;
        }
        else if (this.y != other.y)
        {
            return false;
        }
        else if (this.lessonId != other.lessonId)
        {
            return false;
        }
        else if (this.sort != other.sort)
        {
            return false;
        }
        else if (!StringUtil.isMatch(this.answerImageFile, other.answerImageFile))
        {
            return false;
        }
        else if (!StringUtil.isMatch(this.answerImageVoice, other.answerImageVoice))
        {
            return false;
        }

        // All twelve compared fields matched; trainingName may still differ between the two boxes.
        return true;
    }
}
