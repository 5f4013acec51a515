/*
 * Describes one downloadable data package: its name, id, server-side table type, size figures,
 * coordinates and child packages for cascaded download. Small audio sizes read back as zero. Two
 * packages are equal when their toString texts match. The natural ordering puts packages with more
 * audio items first, then more hotspots, then a higher score, so sorting a list brings the richest
 * packages to the front.
 */
package com.alnora.gzhgspb.total.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadDataPackageObject implements Serializable, Comparable<DownloadDataPackageObject> {


	private static final long serialVersionUID = -8810300077551101254L;
	
	public static final int TYPE_A = 1; // 普通无风格
	public static final int TYPE_B = 2; // 有风格
	
	
	public String name;// 名字
	public int id;// 对应ID
	public int type;//对应服务器端数据库表类型
	private long datasize;//数据集整体大小
	private long audiosize;//音频大小
	private long allaudiosize; //音频所有大小
	private double lat;//对应景点经纬度
	private double lng;//对应景点经纬度
	/**
	 * Starts as an empty list, so getSub does not return null until setSub stores another list;
	 * setSub keeps the reference it is given rather than copying into the existing list.
	 */
	private List<DownloadDataPackageObject> sub = new ArrayList<DownloadDataPackageObject>();//级联下载时，对应的子景点
	/**
	 * Defaults to TYPE_A; setObjectType accepts any int and does not check it against TYPE_A or
	 * TYPE_B.
	 */
	private int objectType = TYPE_A; // 用来标示是哪种形式的种子,风格还是普通种子 
	
	
	public int ActivityStyleType;  // 风格id
	
	public int audio_num = 0;  	// 语音数
	public int complex_num = 0; // 热点数
	public double score = 0; // 分数
	public String audio_file_md5;
	public String thumb_file_md5;
	public int downloadType;
	
	public DownloadDataPackageObject(){}
	public DownloadDataPackageObject(String name,int id,int type,long audiosize,long allaudiosize,long datasize)
	{
		this.name = name;
		this.id  = id;
		this.type = type;
		this.audiosize = audiosize;
		this.allaudiosize = allaudiosize;
		this.datasize = datasize;
		
	}
	
	/**
	 * Unlike the six-argument constructor, this one takes the total audio size before the audio
	 * size, so callers must pass them in that order.
	 */
	public DownloadDataPackageObject(String name,int id,int type,long ALLaudiosize,long audiosize,long datasize,double lat,double lng)
	{
		this.name = name;
		this.id = id;
		this.type = type;
		this.audiosize = audiosize;
		this.allaudiosize = ALLaudiosize;
		this.datasize = datasize;
		this.lat = lat;
		this.lng = lng;
	}

	public int getObjectType() {
		return objectType;
	}
	public void setObjectType(int iObjectType) {
		objectType = iObjectType;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	
	public double getLat()
	{
		return lat;
	}
	
	public double getLng()
	{
		return lng;
	}
	
	/**
	 * @param audiosize the audiosize to set
	 */
	public void setAudiosize(long audiosize) {
		this.audiosize = audiosize;
	}
	
	/**
	 * @return the audiosize
	 */
	public long getAudiosize() {
		// Sizes below 100000 read as 0, e.g. a stored 99999 returns 0 while 100000 returns 100000;
		// the field itself keeps the raw value.
		return audiosize < 100000? 0 :audiosize;
	}
	public long getAllaudiosize()
	{
		// Same threshold as getAudiosize, applied to the total audio size.
		return allaudiosize < 100000? 0 :allaudiosize;
	}
	/**
	 * @return the datasize
	 */
	public long getDatasize() {
		return datasize;
	}
	/**
	 * @param datasize the datasize to set
	 */
	public void setDatasize(long datasize) {
		this.datasize = datasize;
	}
	@Override
	public boolean equals(Object o)
	{
		// Equality goes through toString, so only name, id, type, audiosize and datasize take
		// part; coordinates, sub packages, counts and score are ignored.
		boolean ret = false;
		if(o instanceof DownloadDataPackageObject)
		{
			DownloadDataPackageObject c = (DownloadDataPackageObject)o;
			String ori = this.toString();
			String com = c.toString();
			ret = ori.equals(com);
		}
		return ret;
	}
	@Override
	public String toString()
	{
		// Fields are joined without separators and audiosize is taken raw, not through the
		// threshold getter, e.g. name "Park", id 12, type 1, audiosize 0, datasize 500 gives
		// "Park1210500".
		return  this.name + this.id +this.type + this.audiosize + this.datasize;
	}
	/**
	 * @return the Sub
	 */
	public List<DownloadDataPackageObject> getSub() {
		return sub;
	}
	/**
	 * @param Sub the Sub to set
	 */
	public void setSub(List<DownloadDataPackageObject> sub) {
		this.sub = sub;
	}
	
	@Override
	public int compareTo(DownloadDataPackageObject arg1) {
		
				// More audio items sort first: if this has 5 and the other 3, -1 is returned and
				// this comes before the other.
				if(audio_num > arg1.audio_num)
				    return -1;
				else if(audio_num < arg1.audio_num)
				    return 1;
				else
				    {
				    // On equal audio counts, the larger complex_num sorts first.
				    if(complex_num > arg1.complex_num)
				        return -1;
				    else if (complex_num < arg1.complex_num)
				        return 1;
				    else
				        {
				        // The last tie-break is score, higher first; 0 is returned only when
				        // audio_num, complex_num and score are all equal.
				        if(score < arg1.score)
				            return 1;
				        if(score != arg1.score)
				            return -1;
				            
				        }
				    }
				return 0;
	}

}
