/*
 * Reads and writes the app's XML data files, most of them stored through XMEnDecrypt. Reading
 * methods decrypt a file or stream, parse it with a DOM builder or a SAX parser set up by the two
 * private factory helpers, and return tag values, SpotPlace lists, marker groups or routes.
 * Writing methods build a <Spots> document from SpotPlace objects and pass it to saveEncryptFile,
 * which stages plain text in a .tmp file through saveFile and then encrypts it to the target.
 * addXML, addXMLEncypt and appendXMLNodeFromEnd edit a file in place by seeking back over a
 * closing tag, and smaller helpers read whole files, find a folder's first image and build regex
 * matchers. The synchronized methods all share the class lock.
 */
package com.alnora.gzhgspb.happytour.utils;

import com.alnora.gzhgspb.data.AlikeMarkerObject;
import com.alnora.gzhgspb.data.Route;
import com.alnora.gzhgspb.data.RouterSaxHandler;
import com.alnora.gzhgspb.data.SpotGroupSaxHandler;
import com.alnora.gzhgspb.data.SpotPlace;
import com.alnora.gzhgspb.data.SpotSaxHandler;
import com.alnora.gzhgspb.happytour.download.FileUtil;
import com.alnora.gzhgspb.service.GlobalParam;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FileHandler {
	/**
	 * Log tag passed to GenUtil.print by the parsing and saving methods.
	 */
	private static final String TAG = "FileHandler";
	
	/**
	 * Parser feature URIs that switch off external general entities, external parameter entities
	 * and external DTD loading; both factory helpers set each of them to false.
	 */
	private static final String[] EXTERNAL_ENTITY_FEATURES = {
		"http://xml.org/sax/features/external-general-entities",
		"http://xml.org/sax/features/external-parameter-entities",
		"http://apache.org/xml/features/nonvalidating/load-external-dtd"
	};
	
	/**
	 * Each setFeature sits in its own try, so a parser that rejects one feature still gets the
	 * others, and XInclude is switched off last. It must run before newDocumentBuilder, because a
	 * builder takes its settings from the factory when it is created.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		for (String feature : EXTERNAL_ENTITY_FEATURES) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
			}
		}
		try {
			factory.setXIncludeAware(false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * SAX counterpart of disableExternalEntities: it builds a fresh factory per call with the same
	 * features and XInclude off, so each parse gets its own parser. A failure to create the parser
	 * propagates to the caller's catch block.
	 */
	private static SAXParser newSAXParser() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		for (String feature : EXTERNAL_ENTITY_FEATURES) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
			}
		}
		try {
			factory.setXIncludeAware(false);
		} catch (Exception e) {
		}
		return factory.newSAXParser();
	}
	
	/**
     * 读取指定的单个文件
     * @param filepath
     * @return String 
     */
    public static String readAllFile(String filepath){
    	StringBuffer FileContent = new StringBuffer();
    	
    	String chracterNo="UTF-8";
    	File f = new File(filepath);
        // A missing path returns "" without opening anything, which is the same result as an empty
        // file.
        if(!f.exists()){
        	return "";
        }
        
        InputStream fis=null;
        InputStreamReader bufReader=null;
        try {
        	fis=new FileInputStream(filepath);
        	bufReader = new InputStreamReader(fis,chracterNo);
            BufferedReader br = new BufferedReader(bufReader);
            {
	            String line = null;
	            // readLine strips each line ending and the loop adds "\r\n" back, so endings
	            // become CRLF and the last line always gets one: file bytes "a\nb" come back as
	            // "a\r\nb\r\n".
	            while((line = br.readLine()) != null){
	            	FileContent.append(line);
	            	FileContent.append("\r\n");
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	if(bufReader!=null){
        		try {
					bufReader.close();
				} catch (Exception e) {
				}
        	}
        	if(fis!=null){
        		try {
					fis.close();
				} catch (Exception e) {
				}
        	}
        }
        return FileContent.toString();
    }

    /**
     * 获取指定路径下的第一张图片的完整路径和文件名
     * @param imagePath
     * @return String 
     */
    public static String getImagePathFromSD(String imagePath) {

	    String picpath=null;
	    File mFile=new File(imagePath);
	    // listFiles gives null when the path is not a directory or cannot be listed, and then null
	    // is returned. Its order is not specified, so "first" means first in the listing order.
	    File[] files = mFile.listFiles();
	    if(files== null) return picpath;
	    for (int i = 0; i < files.length; i++) {
	     File file = files[i];
	     // The scan stops at the first entry whose extension passes checkIsImageFile, and that
	     // entry's full path is returned.
	     if (checkIsImageFile(file.getPath())){
	      picpath=file.getPath();
	      break;
	     }
	    }
	   
	    return picpath;   
	  }
    
    /**
     * 获取指定路径下的第一张图片的文件名
     * @param imagePath
     * @return String 
     */
    public static String getImageNameFromSD(String imagePath) {
    	
	    String picpath=null;
	    File mFile=new File(imagePath);
	    File[] files = mFile.listFiles();
	    if(files== null) return picpath;
	    for (int i = 0; i < files.length; i++) {
	     File file = files[i];
	     if (checkIsImageFile(file.getPath())){
	      // This is the same scan as getImagePathFromSD, but it returns only the name, e.g.
	      // "p1.jpg" instead of "/sd/img/p1.jpg".
	      picpath=file.getName();
	      break;
	     }
	    }
	   
	    return picpath;   
	  }

    /**
     * 判断是否是图片文件
     * @param fName
     * @return boolean 
     */
    private static boolean checkIsImageFile(String fName) {
        boolean isImageFile = false;
        // 图片后缀名
        String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();  
        // Only these five extensions count as images; any other suffix returns false.
        if (FileEnd.equals("jpg") || FileEnd.equals("gif") || FileEnd.equals("png") || FileEnd.equals("jpeg")|| FileEnd.equals("bmp")) {
        	isImageFile = true;
        } else {
            isImageFile = false;
        }
        return isImageFile;
    }
    
    /**
     * 获取xml文件中的图片ID
     * @Param filename
     * @Param strImgFolderPath 为空时不检查图片文件是否存在
     * 
     * @return ArrayList<String> 
     */
    public static ArrayList<String> parseImages(String filename, String strImgFolderPath){
    	GenUtil.print(TAG, filename + " tt " + strImgFolderPath);
    	ArrayList<String> list=new ArrayList<String>();
        	
    	InputStream isr=null;
    	// XMDecrypt supplies the decrypted content as the stream the DOM builder parses, and the
    	// finally block closes it.
    	isr=XMEnDecrypt.XMDecrypt(filename);

        DocumentBuilderFactory factory=null;
     	DocumentBuilder builder=null;
     	Document doc=null;
     	
     	try {
     		factory=DocumentBuilderFactory.newInstance();       	
     		disableExternalEntities(factory);
     		builder=factory.newDocumentBuilder();
     		
     		doc=builder.parse(isr);           //InputStream
     		
     		NodeList nodeList=doc.getElementsByTagName("image");       	

     		for(int i=0;i<nodeList.getLength();i++)
     		{
     			String strimage="";
     			
     			// Each value is the text of the element's first child, e.g. <image>p1.jpg</image>
     			// gives "p1.jpg".
     			strimage=nodeList.item(i).getFirstChild().getNodeValue();
     			
     			// An empty folder path keeps every id. Otherwise folder and id are joined with no
     			// separator, so the folder must end with one: "/sd/img/" + "p1.jpg" is checked,
     			// and ids whose file does not exist are dropped.
     			if(strImgFolderPath.equals(""))
     			{
         			list.add(strimage);//添加imageid
     			}
     			else
     			{
	     			File fTmp=new File(strImgFolderPath+strimage);
	     			String strTmpFileNameToUpper=fTmp.getName().toUpperCase();
	     			
	     			if(fTmp.exists())
	     			{
	         			list.add(strimage);//添加imageid
	     			}
     			}
     		}
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        finally{
        	if(isr!=null){
        		try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        
        GenUtil.print(TAG, filename + " size " + list.size());
        return list;
    }
    
    /**
     * 在xml文件中获取返回第一个给定NODE的VALUE值
     * @Param filename  文件名
     * @Param strTag    NODE
     * 
     * @return String 
     */
    public static String parseByTagSingle(String filename, String strTag)
    {
    	// Returns the first value, or "" when the tag is absent or the file fails to parse, since
    	// parseByTagArray then returns an empty list.
    	ArrayList<String> list=parseByTagArray(filename, strTag);
    	String strTmp="";
    	if(list.size()>0)
    	{
    		strTmp=list.get(0);
    	}
    	return strTmp;
    }
    

    public static String parseByTagSingle(InputStream in, String strTag)
    {
    	// Stream version, with the same first-or-empty rule applied to
    	// parseByTagArray(InputStream).
    	ArrayList<String> list=parseByTagArray(in, strTag);
    	String strTmp="";
    	if(list.size()>0)
    	{
    		strTmp=list.get(0);
    	}
    	return strTmp;
    }
    /**
     * 在xml输入流中获取返回所有给定NODE的VALUE值
     * @Param in        输入流
     * @Param strTag    NODE
     * 
     * @return ArrayList<String> 
     */
    public static ArrayList<String> parseByTagArray(InputStream in, String strTag){
    	InputStream isr=null;
    	// The caller's stream is passed through XMDecrypt, and the finally block closes the stream
    	// that XMDecrypt returns.
    	isr=XMEnDecrypt.XMDecrypt(in);

        ArrayList<String> list=new ArrayList<String>(); 
        DocumentBuilderFactory factory=null;
     	DocumentBuilder builder=null;
     	Document doc=null;
     	
     	try {
     		factory=DocumentBuilderFactory.newInstance();       	
     		disableExternalEntities(factory);
     		builder=factory.newDocumentBuilder();
     		
     		doc=builder.parse(isr);           //InputStream
     		
     		NodeList nodeList=doc.getElementsByTagName(strTag);   
     		
     		// Adds one entry per matching element in document order, keeping duplicates; two
     		// <title> elements give a two-item list.
     		for(int i=0;i<nodeList.getLength();i++)
     		{
     			String strValue="";
     			strValue=nodeList.item(i).getFirstChild().getNodeValue();
     			list.add(strValue);
     		}
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        finally{
        	if(isr!=null){
        		try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return list;
    }
    /**
     * 在xml文件中获取返回所有给定NODE的VALUE值
     * @Param filename  文件名
     * @Param strTag    NODE
     * 
     * @return ArrayList<String> 
     */
    public static ArrayList<String> parseByTagArray(String filename, String strTag){
    	InputStream isr=null;
    	isr=XMEnDecrypt.XMDecrypt(filename);
        ArrayList<String> list=new ArrayList<String>(); 
        DocumentBuilderFactory factory=null;
     	DocumentBuilder builder=null;
     	Document doc=null;
     	
     	try {
     		factory=DocumentBuilderFactory.newInstance();       	
     		disableExternalEntities(factory);
     		builder=factory.newDocumentBuilder();
     		
     		doc=builder.parse(isr);           //InputStream
     		
     		NodeList nodeList=doc.getElementsByTagName(strTag);   
     		
     		// Logs the match count and each value as it goes; otherwise this is the same walk as
     		// the stream version.
     		GenUtil.print(TAG, "nodeList.getLength() =  " + nodeList.getLength());
     		for(int i=0;i<nodeList.getLength();i++)
     		{
     			String strValue="";
     			strValue=nodeList.item(i).getFirstChild().getNodeValue();
     			GenUtil.print(TAG, "strValue =  " + strValue);
     			list.add(strValue);
     		}
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        finally{
        	if(isr!=null){
        		try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return list;
    }
    
    /**
     * 在xml文件中获取返回所有给定NODE的VALUE值
     * @Param filename  文件名
     * @Param strTag    NODE
     * 
     * @return ArrayList<String> 
     */
    public static ArrayList<String> parseByTag(String filename, String strTag){
    	// Runs the same decrypt, parse and collect steps as parseByTagArray(String), without the
    	// per-value logging.
    	GenUtil.print(TAG, "filename = " + filename);
    	
        ArrayList<String> list=new ArrayList<String>(); 
        InputStream isr=null;
    	isr=XMEnDecrypt.XMDecrypt(filename);
        DocumentBuilderFactory factory=null;
     	DocumentBuilder builder=null;
     	Document doc=null;
     	
     	try {
     		factory=DocumentBuilderFactory.newInstance();       	
     		disableExternalEntities(factory);
     		builder=factory.newDocumentBuilder();
     		
     		doc=builder.parse(isr);           //InputStream
     		
     		NodeList nodeList=doc.getElementsByTagName(strTag);   
     		
     		for(int i=0;i<nodeList.getLength();i++)
     		{
     			String strValue="";
     			strValue=nodeList.item(i).getFirstChild().getNodeValue();
     			
     			list.add(strValue);
     		}
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        finally{
        	if(isr!=null){
        		try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return list;
    }
    
    /**
     * 保存互动点到文件
     * @param aList 信息点对象
     * @param saveFilename 保存文件名称
     * @param iMarkLayer mark层索引
     * @param iTextLayer text层索引
     */
    public static boolean SaveSpotsInfo(ArrayList<SpotPlace> aList,String saveFilename,int iMarkLayer,int iTextLayer){
    	String strXML="";
    	// The root element carries both layer indexes as attributes, e.g. layers 3 and 5 give
    	// <Spots marklayer="3" textlayer="5"  >.
    	strXML="<Spots marklayer=\"" +iMarkLayer+"\" textlayer=\""+iTextLayer+"\"  >\r\n";
        for(int i=0;i<aList.size();i++){
            SpotPlace place = aList.get(i);
            // Each caller-supplied SpotPlace is marked as a user spot before its getXML text is
            // appended, so the flag stays set on the caller's objects after the call.
            place.setUserspot(true);
            strXML+=place.getXML();
		}
        strXML+="</Spots>\r\n";
		
		// Returns saveEncryptFile's result, which is true only if the plain staging file was
		// written and then encrypted to saveFilename.
		return saveEncryptFile(saveFilename, strXML, "UTF8");
    }
    
    /**
     * 将新增的互动点追加到用户互动点文件后保存
     * @param placeAdd 新增信息点对象
     * @param saveFilename 保存文件名称
     * @param iMarkLayer mark层索引
     * @param iTextLayer text层索引
     */
    public static boolean SaveSpotsInfouseradd(SpotPlace placeAdd,String saveFilename,int iMarkLayer,int iTextLayer){
    	String strXML="";
    	List<SpotPlace> placescorrection = new ArrayList<SpotPlace>();    	
    	// Loads the existing spots from the fixed DefinitionAdv user-spot path, parsing it once
    	// for the null check and again for the list. A null result, from a missing or unparseable
    	// file, leaves the empty list. The output goes to saveFilename, which need not be the file
    	// that was read.
    	if(parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH + DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER) != null ){	    	
    		placescorrection = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH + DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER);
	    }
    	
    	placescorrection.add(placeAdd);
    	
    	strXML="<Spots marklayer=\"" +iMarkLayer+"\" textlayer=\""+iTextLayer+"\"  >\r\n";
        for(int i=0;i<placescorrection.size();i++){
            SpotPlace place = placescorrection.get(i);
            place.setUserspot(true);
            strXML+=place.getXML();
		}
        strXML+="</Spots>\r\n";
        GenUtil.print(TAG, strXML);
		
		return saveEncryptFile(saveFilename, strXML, "UTF8");
    }
    
    /**
     * Merges one spot into the correction file under the class lock. Every loaded spot with the
     * same id takes placeIn's name, type, latitude and longitude, and placeIn itself is appended
     * only when no id matched. Example: with file ids 4 and 7, placeIn id 7 updates the second
     * entry and two spots are written; placeIn id 9 makes three. The whole list is rewritten,
     * encrypted, to saveFilename.
     */
    public static synchronized boolean SaveSpotsInfoCorr(SpotPlace placeIn,String saveFilename,int iMarkLayer,int iTextLayer){
    	String strXML="";
    	List<SpotPlace> placescorrection = new ArrayList<SpotPlace>();
    	boolean have = false;
    	if(parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH + DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION) != null ){	    	
    		placescorrection = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH + DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION);
    		for(int i=0;i<placescorrection.size();i++){
                if(placeIn.getId()==placescorrection.get(i).getId()){
                	placescorrection.get(i).name = placeIn.getTourName();
                	placescorrection.get(i).tour_data_type= placeIn.getTourType();
                	placescorrection.get(i).latitude = placeIn.getTourLat();
                	placescorrection.get(i).longitude = placeIn.getTourLng();
                	have = true;
                }
    		}
	    }
    	// have stays false when the file is missing, empty or holds no matching id.
    	if(!have)
    		placescorrection.add(placeIn);
    	
    	strXML="<Spots marklayer=\"" +iMarkLayer+"\" textlayer=\""+iTextLayer+"\"  >\r\n";
        for(int i=0;i<placescorrection.size();i++){
            SpotPlace place = placescorrection.get(i);
            place.setUserspot(true);
            strXML+=place.getXML();
		}
        strXML+="</Spots>\r\n";
        GenUtil.print(TAG, strXML);
		
		return saveEncryptFile(saveFilename, strXML, "UTF8");
    }
    
    /**
     * 保存互动点到文件
     * @param aList 信息点对象
     * @param saveFilename 保存文件名称
     * @param iMarkLayer mark层索引
     * @param iTextLayer text层索引
     */
    public static boolean SaveSpotsInfoforjust(ArrayList<SpotPlace> aList,String saveFilename,int iMarkLayer,int iTextLayer){
    	// Produces the same output as SaveSpotsInfo for the same arguments, including setting the
    	// user-spot flag on each object.
    	String strXML="";
    	strXML="<Spots marklayer=\"" +iMarkLayer+"\" textlayer=\""+iTextLayer+"\"  >\r\n";
        for(int i=0;i<aList.size();i++){
            SpotPlace place = aList.get(i);
            place.setUserspot(true);
            strXML+=place.getXML();
		}
        strXML+="</Spots>\r\n";
		
		return saveEncryptFile(saveFilename, strXML, "UTF8");
        
    }
    /**
     * 读取已保存解密
     * @return List<SpotPlace>
     */
    public static List<SpotPlace> parseSpotsInfo(String filename){
    	InputStream isr=null;
    	isr=XMEnDecrypt.XMDecrypt(filename);
    	
    	List<SpotPlace> list=null;
    	
    	
    	// A missing file gives null rather than an empty list. A parse error also gives null,
    	// because the silent catch leaves list unset, so callers must test for null.
    	if(FileUtil.fileExist(filename)){
	    	try {
	    		//使用SAX解析器解析xml文档
	    		SAXParser parser=newSAXParser();
	        	SpotSaxHandler myHandler=new SpotSaxHandler();
	        	InputSource input=new InputSource();
	        	
	    		// SpotSaxHandler collects the places while the decrypted stream is parsed, and
	    		// getSpotPlaces is read only after parse returns.
	    		parser.parse(isr,myHandler);
	    		list=myHandler.getSpotPlaces();	
				
	    	} catch (Exception e) {
	        }//end try
	    	finally{
	    		if(isr!=null){
	    			try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}
	    	}
    	}
		return list;
    }
    
   
    
    /**
     * 读取所有点
     * @return ArrayList<SpotPlace>
     */
    public static ArrayList<SpotPlace> parseAllSpotsInfoByFilter(){
    	// The default path is the main scene's folder, looked up through GlobalParam, plus the
    	// standard spot file name.
    	return parseAllSpotsInfoByFilter(DefinitionAdv.getScenePath(GlobalParam.getInstance().getAppMainSceneId())
                + DefinitionAdv.SUMMERPALACE_SPOT_FILE);
    }
    /**
     * 读取所有点
     * @return ArrayList<SpotPlace>
     */
    public static ArrayList<SpotPlace> parseAllSpotsInfoByFilter(String path){
    	ArrayList<SpotPlace> places=new ArrayList<SpotPlace>();

    	// Copies the parsed spots into a fresh list and clears the parsed one. A null result
    	// yields an empty list, so this method never returns null.
    	List<SpotPlace> placesSys = parseSpotsInfo(path);
    	
    	if(placesSys!=null){
    		for(int i=0;i<placesSys.size();i++){
    			places.add(placesSys.get(i));
    		}
			placesSys.clear();
		}
    	return places;
    }
    /**
     * 读取原始点
     * @param spotTypeslist
     * @return ArrayList<SpotPlace>
     */
    public static ArrayList<SpotPlace> parseSpotsInfoOriginal(ArrayList<Map<String, String>> spotTypeslist){
    	ArrayList<SpotPlace> places=new ArrayList<SpotPlace>();
    	List<SpotPlace> placesSys = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH + DefinitionAdv.SUMMERPALACE_SPOT_FILE); 
    	if(placesSys!=null){
    		for(int i=0;i<placesSys.size();i++){
    			for(int m = 0;m<spotTypeslist.size();m++){
	        		 // A spot is kept when its tour type, as a string, is a key of a map in
	        		 // spotTypeslist. It is added once per map holding that key, so type 2 with
	        		 // two maps holding "2" is added twice. An empty spotTypeslist keeps nothing.
	        		 if(spotTypeslist.get(m).containsKey("" + placesSys.get(i).getTourType())){
	        			 places.add(placesSys.get(i));
	        		 }
	        	 }
    		}
			placesSys.clear();
		}
    	return places;
    }
    
    
    /**
     * 读取解密文件并返回文件
     * @return File
     */
    public static File getUnFile(String filename){
    	// Both temp names are fixed, so each call overwrites the previous call's temp.dat and
    	// temp1.dat. The returned File points at temp1.dat, the UTF-8 copy.
    	String strFileTmp=DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp.dat";
    	XMEnDecrypt.XMDecryptFile(filename, strFileTmp);//解密文件并将解密文件到temp.dat
    	
    	String strFileTmp1=DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp1.dat";
    	// Re-encodes the decrypted text from GB2312 to UTF-8 in the second temp file.
    	FileUtil.convFile(strFileTmp, "GB2312", strFileTmp1, "UTF-8");
    	
    	File file=new File(strFileTmp1);
    	
		return file;
    }
    
    /**
     * Parses a plain XML file with DOM, with no decryption step. Each <guide> element yields one
     * SpotGuide, filled from its direct name, file, note, thumb and author children; other
     * children are ignored and absent ones leave fields unset. Errors are printed, and the guides
     * built so far are returned.
     */
    public static ArrayList<SpotGuide> parseGuidesInfo(String filename){

    	File file=new File(filename);

        DocumentBuilderFactory factory=null;
     	DocumentBuilder builder=null;
     	Document doc=null;

     	ArrayList<SpotGuide> list=new ArrayList<SpotGuide>();

     	try {
     		factory=DocumentBuilderFactory.newInstance();
     		disableExternalEntities(factory);
     		builder=factory.newDocumentBuilder();

     		doc=builder.parse(file);

     		NodeList noList=doc.getElementsByTagName("guide");

     		for(int index=0;index<noList.getLength();index++)
     		{
     			SpotGuide place=new SpotGuide();

     			NodeList childList=noList.item(index).getChildNodes();
     			for(int j=0;j<childList.getLength();j++){
     				Node node=childList.item(j);

     				if(node.getNodeName().equals("name")){
     					String name=node.getFirstChild().getNodeValue();
     					place.setName(name);
     				}
     				else if(node.getNodeName().equals("file")){
     					String guideFile=node.getFirstChild().getNodeValue();
     					place.setFile(guideFile);
     				}
     				else if(node.getNodeName().equals("note")){
     					String meta=node.getFirstChild().getNodeValue();

     					place.setNote(meta);
     				}
     				else if(node.getNodeName().equals("thumb")){
     					String thumb=node.getFirstChild().getNodeValue();

     					place.setThumb(thumb);
     				}
     				else if(node.getNodeName().equals("author")){
     					String author=node.getFirstChild().getNodeValue();
     					place.setAuthor(author);
     				}
     			}

     			list.add(place);
     		}
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        return list;
    }
    /**
     * 读取文件内容不加密
     * @param strfile
     * @return String
     */
	public static String getFileContentNoDecrypt(String strfile){
		String strContent="";
		FileInputStream fis=null;
		try {
			fis=new FileInputStream(strfile);
			// available() on a file stream reports the remaining byte count, and a single read
			// call goes into a buffer of that size. The bytes are decoded with the platform
			// default charset, and any failure, including a missing file, returns "".
			int size=fis.available();
			byte[] buffer=new byte[size];
			fis.read(buffer);
			strContent=new String(buffer);
		} catch (FileNotFoundException e) {
			strContent="";
		} catch (Exception e) {
			strContent="";
		}
		finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strContent;
    }
	/**
	 * 读取文件内容返回String
	 * @param strfile String
	 * @return String
	 */
	public static String getFileContent(String strfile){
		//The content of the file
		String strContent="";
		FileInputStream fis=null;
		try {
			fis=new FileInputStream(strfile);
			int size=fis.available();
			byte[] buffer=new byte[size];
			fis.read(buffer);
			// Reads the file the same way as getFileContentNoDecrypt, but the bytes pass through
			// XMDecryptString before being decoded with the platform default charset.
			byte[] bDecrypt=XMEnDecrypt.XMDecryptString(buffer);
			
			strContent=new String(bDecrypt);
		} catch (FileNotFoundException e) {
			strContent="";
		} catch (Exception e) {
			strContent="";
		}
		finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strContent;
    }
	   /**
     * 以{@code strRegex}为分隔（正则匹配）依次将{@code strContent}分段
     * @param strContent String 内容
     * @param strRegex String 正则式
     * @return Matcher 分组
     */
    public static Matcher RegMatchSplit(String strContent,String strRegex){
    	//分组
    	int iFlag=Pattern.CASE_INSENSITIVE+Pattern.MULTILINE;
        // Adding the two flags equals a bitwise OR because they are distinct bits: matching
        // ignores case, and ^ and $ match at each line break. Example: the regex "^b" finds "B" at
        // the start of the second line of "a\nB".
        Pattern pattern=Pattern.compile(strRegex, iFlag);
        
        Matcher matcher=pattern.matcher(strContent);
        
        // The matcher is returned unstarted, so callers must call find() before reading group() or
        // start().
        return matcher;
    }
    
    public static List<AlikeMarkerObject> parseAlikeInfo(String filename){
    	List<AlikeMarkerObject> list=new ArrayList<AlikeMarkerObject>();
    	
    	InputStream isr=null;
    	isr=XMEnDecrypt.XMDecrypt(filename);
    	try {
    		//使用SAX解析器解析xml文档
    		SAXParser parser=newSAXParser();
        	SpotGroupSaxHandler myHandler=new SpotGroupSaxHandler();
        	
    		parser.parse(isr,myHandler);

    		// Results are copied into the list created above, so the method returns an empty list
    		// rather than null when parsing fails.
    		list.addAll(myHandler.getAlikeMarkerObjectList());
    	} catch (Exception e) {
        	e.printStackTrace();
        }//end try
    	finally{
    		if(isr!=null){
    			try {
					isr.close();
				} catch (Exception e) {
				}
    		}
    	}
		return list;
    }
    
    public static List<Route> parseRoutesInfoNew(String filename){
    	List<Route> router=null;
    	InputStream isr=null;
    	isr=XMEnDecrypt.XMDecrypt(filename);
    	try {
    		//使用SAX解析器解析xml文档
    		SAXParser parser=newSAXParser();
        	RouterSaxHandler myHandler=new RouterSaxHandler();
        	
    		parser.parse(isr,myHandler);

    		// Unlike parseAlikeInfo, a failed parse leaves router null, and null is returned.
    		router=myHandler.getRouterNew();
    	} catch (Exception e) {
        	e.printStackTrace();
        }//end try
    	finally{
    		if(isr!=null){
    			try {
					isr.close();
				} catch (Exception e) {
				}
    		}
    	}
		return router;
    }
    /**
     * 将值转换成&lt;strMark&gt;strValue&lt;/strMark&gt;格式内容
     * @param strMark
     * @param strValue
     * @return String
     */
    public static String addXML(String strMark,String strValue){
		// Wraps the value in an opening and closing tag and ends it with CRLF, inserting strValue
		// verbatim. Example: addXML("name","Gate") gives "<name>Gate</name>\r\n".
		return "<"+strMark+">"+strValue+"</"+strMark+">\r\n";
    }
    
    //在文件末尾的</Spots>之前插入内容，文件不存在时新建
    public static void addXML(String strFile,String strBody,String strEncode){
    	GenUtil.print(TAG, "strFile = " + strFile);
    	GenUtil.print(TAG, "strBody = " + strBody);
		RandomAccessFile rf = null;
		try {
			File f=new File(strFile);
			// A new file gets a bare <Spots> root with no layer attributes and is written as utf-8
			// through FileUtil.createFile.
			if(!f.exists()){
				try {
					//创建文件，并且写上<Spots>、内容和</Spots>
					FileUtil.createFile(f.getAbsolutePath(), "<Spots>\r\n"+strBody+"</Spots>\r\n", "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				rf = new RandomAccessFile(strFile, "rw");
				// The existing file must end exactly in "</Spots>\r\n", which is 10 bytes in
				// UTF-8. The seek lands on its first byte, the body overwrites from there, and the
				// tail is written again after it. Example: a 100-byte file is sought to 90, a
				// 30-byte body fills bytes 90 to 119 and the tail ends the file at 130. An empty
				// file is left as it is.
				long lTotal = rf.length();
				if(lTotal>0){
					byte[] btTail="</Spots>\r\n".getBytes("UTF-8");
					rf.seek(lTotal-btTail.length);
					rf.write(strBody.getBytes("UTF-8"));
					rf.write(btTail);
				}
			}
				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(rf != null){
			    try {
			    	rf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    //加密后在文件末尾的</Spots>位置写入内容，文件不存在时新建
    public static void addXMLEncypt(String strFile,String strBody,String strEncode){
		RandomAccessFile rf = null;
		try {
			File f=new File(strFile);
			// A new file is written in one go as a whole swapped document with a bare <Spots>
			// root.
			if(!f.exists()){
				FileOutputStream fos = null;
				try {
					byte[] btSrc = ("<Spots>\r\n"+strBody+"</Spots>\r\n").getBytes("UTF-8");
					//交换每个字节的高低四位
					for(int iIndex=0;iIndex<btSrc.length;iIndex++){
						byte btCur = btSrc[iIndex];
						// Example: '<' (0x3C) becomes 0xC3. Applying the same swap twice restores
						// the original byte.
						btCur = (byte) ((btCur&0x0F)<<4 | ((btCur&0xF0)>>4&0x0F));
						btSrc[iIndex] = btCur;
					}
					
					fos = new FileOutputStream(new File(strFile));
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(btSrc);
					bos.flush();
					// Closing the buffered stream flushes and closes fos; the close in finally
					// only runs as a guard when an earlier step threw.
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(fos != null){
					    try {
					    	fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else{
				rf = new RandomAccessFile(strFile, "rw");
				long lTotal = rf.length();
				if(lTotal>0){
					// The swap works byte by byte, so the stored tail still takes 10 bytes at the
					// end of the file, and the same seek arithmetic as addXML applies. The new
					// body and a fresh tail are swapped together before the write.
					rf.seek(lTotal-"</Spots>\r\n".getBytes("UTF-8").length);
					byte[] btSrc = (strBody+"</Spots>\r\n").getBytes("UTF-8");
					//交换每个字节的高低四位
					for(int iIndex=0;iIndex<btSrc.length;iIndex++){
						byte btCur = btSrc[iIndex];
						btCur = (byte) ((btCur&0x0F)<<4 | ((btCur&0xF0)>>4&0x0F));
						btSrc[iIndex] = btCur;
					}
					rf.write(btSrc);
				}
			}
				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(rf != null){
			    try {
			    	rf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    /**
     * Returns false instead of throwing when FileUtil.createFile fails. It is static synchronized,
     * so it shares the class lock with saveEncryptFile and SaveSpotsInfoCorr, which can call it
     * while already holding that lock.
     */
    public static synchronized boolean saveFile(String strFPath,String strBody,String strEncode){
    	boolean bRet=false;
    	try {
			FileUtil.createFile(strFPath, strBody, strEncode);
			bRet=true;
		} catch (Exception e) {
            bRet=false;
			e.printStackTrace();
		}
    	return bRet;
    }
    
    
    
    public static synchronized boolean saveEncryptFile(String strFPath,String strBody,String strEncode){
    	
    	GenUtil.print(TAG, " saveEncryptFile strFPath = " + strFPath);
    	GenUtil.print(TAG, " strBody = " + strBody);
    	GenUtil.print(TAG, " strEncode = " + strEncode);
    	boolean bRet=false;

		// The plain text goes to a sibling ".tmp" path first; "/sd/spots.xml" stages as
		// "/sd/spots.xml.tmp". XMEncryptFile then writes the encrypted form to strFPath, and it is
		// not attempted if the staging write failed.
		String strOutCSVTmp=strFPath+".tmp";

    	if(saveFile(strOutCSVTmp,strBody,strEncode))
    	{
    		if(XMEnDecrypt.XMEncryptFile(strOutCSVTmp, strFPath)){
    			bRet=true;
    		}
    	}
    	return bRet;
    }

    /**
     * Writes strBody in strEncode starting strTail's byte length before the end, and does not
     * write strTail back. A file ending in the tail has it overwritten, so the body must carry its
     * own closing text. A missing file is created empty by "rw" mode and left unchanged, because
     * its length is 0.
     */
    public static void appendXMLNodeFromEnd(String strFile,String strBody,String strEncode,String strTail){
		RandomAccessFile rf = null;
		try {
			rf = new RandomAccessFile(strFile, "rw");
			long lTotal = rf.length();
			if(lTotal>0){
				byte[] btTail=strTail.getBytes(strEncode);
				rf.seek(lTotal-btTail.length);
				byte[] btSrc = strBody.getBytes(strEncode);
				rf.write(btSrc);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(rf != null){
			    try {
			    	rf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
