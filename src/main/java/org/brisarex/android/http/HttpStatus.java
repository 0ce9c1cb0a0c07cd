package org.brisarex.android.http;

/**
 * 服务返回状态, 由 HttpHandler 继承.
 */
public interface HttpStatus {
}
