/*
 * Per-day step record that Room stores keyed by its date string, which can also be sent as a
 * Parcel or serialized. StepRecorderImpl keeps the day's total in steps. It keeps the raw
 * since-boot counter last seen in stepOffset and the uptime of that reading in offsetSaveTime, and
 * it works out the next total from these. The date is fixed at construction, so moving a record to
 * another day means building a new one.
 */
package com.ixvoro.step.counter.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Locale;

/**
 * 总步数数据
 * 当天步数 [重启后步数]
 */
@Entity
public class TotalStepData implements Parcelable, Serializable {

    /**
     * Rebuilds records through the Parcel constructor; newArray only allocates empty slots.
     */
    public static final Creator<TotalStepData> CREATOR = new Creator<TotalStepData>() {
        @Override
        public TotalStepData createFromParcel(Parcel in) {
            return new TotalStepData(in);
        }

        @Override
        public TotalStepData[] newArray(int size) {
            return new TotalStepData[size];
        }
    };

    private int steps;                              // 步数
    private boolean isUploaded;                     // 是否已经上传
    /**
     * Raw since-boot counter at the last save; a new reading minus this gives the steps taken
     * since.
     */
    private int stepOffset;                         // 启动时的步数
    /**
     * Holds an elapsedRealtime value, so it is only comparable with readings taken since the same
     * boot.
     */
    private long offsetSaveTime;                    // 启动时的保存时间
    /**
     * Defaults to the country code of Locale.CHINA ("CN") until a setter or the Parcel overwrites
     * it.
     */
    private String countryCode = Locale.CHINA.getCountry();         // 系统国家
    private int uploadedStep;
    /**
     * Final and with no setter, so Room and the Parcel constructor must supply it when creating an
     * instance.
     */
    @PrimaryKey
    @NonNull
    private final String date;


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every value that follows.
     */
    protected TotalStepData(Parcel in) {
        date = in.readString();
        steps = in.readInt();
        isUploaded = in.readByte() != 0;
        stepOffset = in.readInt();
        offsetSaveTime = in.readLong();
        uploadedStep = in.readInt();
        countryCode = in.readString();
    }

    public TotalStepData(@NonNull String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof TotalStepData) {
            TotalStepData that = (TotalStepData) o;
            return getSteps() == that.getSteps()
                    && isUploaded() == that.isUploaded()
                    && getStepOffset() == that.getStepOffset()
                    && getOffsetSaveTime() == that.getOffsetSaveTime()
                    && getDate().equals(that.getDate());

        }
        return false;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @NonNull
    public String getDate() {
        return date;
    }

    public long getOffsetSaveTime() {
        return offsetSaveTime;
    }

    public int getStepOffset() {
        return stepOffset;
    }

    public int getSteps() {
        return steps;
    }

    public int getUploadedStep() {
        return uploadedStep;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, with the usual 31 multiplier, so equal
        // records always hash alike.
        int result = getDate().hashCode();
        result = 31 * result + getSteps();
        result = 31 * result + (isUploaded() ? 1 : 0);
        result = 31 * result + getStepOffset();
        // Folds the 64-bit time into 32 bits by XOR-ing its high half into its low half.
        result = 31 * result + (int) (getOffsetSaveTime() ^ (getOffsetSaveTime() >>> 32));
        return result;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setOffsetSaveTime(long offsetSaveTime) {
        this.offsetSaveTime = offsetSaveTime;
    }

    public void setStepOffset(int stepOffset) {
        this.stepOffset = stepOffset;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setUploaded(boolean uploaded) {
        this.isUploaded = uploaded;
    }

    public void setUploadedStep(int uploadedStep) {
        this.uploadedStep = uploadedStep;
    }

    @Override
    public String toString() {
        return "TotalStepData{" +
                "date='" + date + '\'' +
                ", steps=" + steps +
                ", isUploaded=" + isUploaded +
                ", stepOffset=" + stepOffset +
                ", offsetSaveTime=" + offsetSaveTime +
                ", uploadedStep=" + uploadedStep +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The upload flag goes out as one byte (1 or 0) and is read back as "not zero".
        dest.writeString(date);
        dest.writeInt(steps);
        dest.writeByte((byte) (isUploaded ? 1 : 0));
        dest.writeInt(stepOffset);
        dest.writeLong(offsetSaveTime);
        dest.writeInt(uploadedStep);
        dest.writeString(countryCode);
    }
}
