/*
 * Keeps a sliding window of image groups in a fixed number of slots, with the image files of each
 * group stored in cacheDir. Group ids map to slots as id minus cacheId, and size counts the filled
 * slots from index 0. cacheImages adds a group that is not yet held, at the front when its id is
 * below the window and at the back otherwise; a full window evicts the group at the other end and
 * deletes its files. save and the File constructor write and read the same binary layout, so the
 * window survives between runs.
 */
package com.ixdetro.picasso.view.widget;

import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 1、文件缓存
 * 2、补全缓存
 * 3、显示当前缓存
 * @note	i 数组序号
 * 			id ImageGroupID
 * @param cacheId		缓存总数组起始ID
 * @param size			目前缓存的总数组中的元素个数
 *
 */
public class WidgetCache {
	/**
	 * These give 10 groups of 3 images, so CACHE_IMAGES is 30.
	 */
	static final int NUM_IMAGES = 3;
	static final int NUM_GROUPS = 10;
	static final int CACHE_IMAGES = NUM_GROUPS*NUM_IMAGES;
	/**
	 * The window covers ids cacheId to cacheId+size-1; pushBack and pushFront keep both fields in
	 * step with the slot contents.
	 */
	int cacheId;
	int size;
	
	String cacheDir;
	ImageDatum[][] cacheData;
	
	/**
	 * The two arrays are read in parallel, so categoryIDs must be at least as long as imageIDs.
	 */
	private ImageDatum[] toImageData(String[] imageIDs, String[] categoryIDs){
		ImageDatum[] imageData = new ImageDatum[imageIDs.length];
		for(int i=0;i<imageData.length;i++){
			imageData[i] = new ImageDatum(imageIDs[i], categoryIDs[i]);
		}
		return imageData;
	}
	/**
	 * 缓存目录和缓存长度
	 * @param cacheDir
	 * @param numImages
	 */
	public WidgetCache(String cacheDir, int numImages){
		LogUtil.i(this, "init", "");
		this.size = 0;
		this.cacheId = 0;
		this.cacheDir = cacheDir;
		// numImages sets the number of group slots, which is the window's capacity; a slot stays
		// null until a group is stored in it.
		this.cacheData = new ImageDatum[numImages][];
	}
	
	/**
	 * 加载
	 * @param f
	 */
	public WidgetCache(File f) {
		LogUtil.i(this, "load", "");
		FileInputStream fs = null;
		try {
            fs = new FileInputStream(f);
            DataInputStream ds = new DataInputStream(fs);
            // Fields are read in the order save writes them: size, cacheId, cacheDir, capacity,
            // then for each filled slot its length and its imageID/categoryId pairs. If reading
            // fails, whatever was read before the error stays as it is.
            size = ds.readInt();
            cacheId = ds.readInt();
            cacheDir = ds.readUTF();
            cacheData = new ImageDatum[ds.readInt()][];
            // Only the first size slots are stored in the file; slots from size up to the capacity
            // stay null.
            for(int i = 0; i < size; i++)  {
            	cacheData[i] = new ImageDatum[ds.readInt()];
            	for(int j=0;j<cacheData[i].length;j++){
            		cacheData[i][j] = new ImageDatum(ds.readUTF(), ds.readUTF());
            	}
            }
            ds.close();
            fs.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(fs!=null){
                try { fs.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
	}
	/**
	 * 保存
	 * @param f
	 */
	public void save(File f){
		LogUtil.i(this, "save", f.getAbsolutePath());
		FileOutputStream fs = null;
		try {
            if(!f.exists()){
            	f.createNewFile();
            }
            // FileOutputStream truncates the file, so each save replaces the previous contents
            // completely.
            fs = new FileOutputStream(f);
            DataOutputStream ds = new DataOutputStream(fs);
            ds.writeInt(size);
            ds.writeInt(cacheId);
            ds.writeUTF(cacheDir);
            ds.writeInt(cacheData.length);
            for(int i = 0; i < size; i++){
            	ds.writeInt(cacheData[i].length);
            	for(int j=0;j<cacheData[i].length;j++){
            		ds.writeUTF(cacheData[i][j].imageID);
                    ds.writeUTF(cacheData[i][j].categoryId);
            	}
            }
            ds.close();
            fs.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(fs!=null){
                try { fs.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
	}
	
	/**
	 * Ids already in the window are ignored. A new id goes to the front when it is below cacheId
	 * and to the back otherwise; for example, with cacheId 5 and size 3, id 4 becomes the new slot
	 * 0, and id 8 fills slot 3.
	 */
	public void cacheImages(int id, String[] imageIDs, String[] categoryIDs){
		ImageDatum[] imageData = getImageData(id);
		if(imageData==null){
			if(id<cacheId){
				pushFront(imageIDs, categoryIDs);
			}else{
				pushBack(imageIDs, categoryIDs);
			}
		}
	}
	/**
	 * When the window is full, slot 0 is evicted: with capacity 3 and ids 5..7 held, a push
	 * deletes the files of group 5, shifts groups 6 and 7 left and stores the new group in the
	 * last slot as id 8.
	 */
	private void pushBack(String[] imageIDs, String[] categoryIDs){
		if(cacheData!=null){
			if(size<cacheData.length){
				cacheData[size++] = toImageData(imageIDs,categoryIDs);
			}else{
				//超过队列尺寸，清空第一个数组中的图片
				ImageDatum[] rimages = cacheData[0];
				if(rimages!=null){
					clearImages(rimages);
				}
				for(int i=1;i<cacheData.length;i++){
					cacheData[i-1] = cacheData[i];
				}
				cacheData[cacheData.length-1] = toImageData(imageIDs,categoryIDs);
				cacheId++;
			}
		}
	}
	/**
	 * Always shifts right by one and drops the last slot. size grows by one while not full and
	 * cacheId goes down by one.
	 */
	private void pushFront(String[] imageIDs, String[] categoryIDs){
		//超过队列尺寸，清空最后一个数组中的图片
		ImageDatum[] rimages = cacheData[cacheData.length-1];
		// The last slot is null until the window is full, so files are only deleted once a group
		// really falls off the end.
		if(rimages!=null){
			clearImages(rimages);
		}
		for(int i=cacheData.length-1;i>0;i--){
			cacheData[i] = cacheData[i-1];
		}
		cacheData[0] = toImageData(imageIDs,categoryIDs);
		cacheId--;
		if(size<cacheData.length)size++;
	}
	public ImageDatum[] getImageData(int id){
		// Example: with cacheId 4 and size 3, id 6 maps to slot 2 and id 7 returns null; with size
		// 0, every id returns null.
		if(id<cacheId ||id>cacheId+size-1)return null;
		return cacheData[id-cacheId];
	}
	public ImageDatum getImageDatum(int id, int n){
		ImageDatum[] imageData = getImageData(id);
		if(imageData==null)return null;
		// n is not range-checked; it must be below the length of that group's array.
		return imageData[n];
	}
	/**
	 * 从image获取缓存图片文件对象
	 * @param imageID
	 * @return
	 */
	public File getImageFile(String imageID){
		// Each image's file is named by its imageID plus ".jpg" in the cache directory.
		return new File(cacheDir,imageID+".jpg");
	}
	private void clearImages(ImageDatum[] rim){
		if(rim==null)return;
		// A single try covers the whole group, so an exception stops the deletion of that group's
		// remaining files.
		try {
			for(ImageDatum imd : rim){
				if(imd==null)continue;
				File imgFile = getImageFile(imd.imageID);
				if(imgFile.exists()){
					FileUtil.deleteAllFilesIn(imgFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the files of each filled slot and empties the window so that it starts again at id
	 * 0; the capacity and cacheDir stay as they are.
	 */
	public void clear(){
		for(int i=0;i<size;i++){
			try {
				clearImages(cacheData[i]);
				cacheData[i] = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cacheId = 0;
		size = 0;
	}
}
