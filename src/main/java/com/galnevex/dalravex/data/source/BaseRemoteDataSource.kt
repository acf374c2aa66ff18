package com.galnevex.dalravex.data.source

/**
 * 远程数据源的公共基类
 */
abstract class BaseRemoteDataSource

/**
 * 分页类远程数据源的公共基类
 */
abstract class BaseRemoteDataSource2
