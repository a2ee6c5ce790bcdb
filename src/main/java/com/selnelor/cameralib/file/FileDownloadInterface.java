package com.selnelor.cameralib.file;

/**
 *  下载监听类
 */
public interface FileDownloadInterface {
  /**
   * 开始的回调
   */
  void update(int state,String uri,String filePath,String percent);

  /**
   * 下载进度
   */
  void progress(float curr,float total);

  /**
   * 下载完成
   */
  void complete(String filePath);

  /**
   * 下载错误
   */
  void fail(int code,String message);
}
