package com.alnora.gzhgspb.total.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把若干文件压缩到一个 zip 中（条目名为文件名，不存在的文件跳过）
 */
public class ZipCompressor
{
	private static final int BUFFER = 8192;
	private final String zipPath;

	public ZipCompressor(String zipPath)
	{
		this.zipPath = zipPath;
	}

	public void compressFileList(List<String> filePaths)
	{
		ZipOutputStream out = null;
		try
		{
			out = new ZipOutputStream(new FileOutputStream(zipPath));
			byte[] buffer = new byte[BUFFER];
			for (String path : filePaths)
			{
				File file = new File(path);
				if (!file.isFile())
				{
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try
				{
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, len);
					}
				}
				finally
				{
					in.close();
				}
				out.closeEntry();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
