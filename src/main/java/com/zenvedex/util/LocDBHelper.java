/*
 * Gives one shared greenDAO access point to the ORDERLOC database of orderloc records. The static
 * DaoMaster and DaoSession are created lazily on first request, and getInstance builds the single
 * helper on that session. Its instance methods insert, count, list by order id, delete and run raw
 * queries through the helper's orderlocDao.
 */
package com.zenvedex.util;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LocDBHelper {
	
	private static  String DB_NAME="ORDERLOC";
	private static  DaoMaster daoMaster;
	private static  DaoSession daoSession;
	private static  LocDBHelper instance;
	private static  Context appContext;
	private orderlocDao Dao;
	private DaoSession mDaoSession;
	private  orderlocDao updateDao;
	

	
	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			// greenDAO's DevOpenHelper opens or creates the database. On a schema version change
			// it drops and recreates the tables, losing stored rows.
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,DB_NAME, null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}
	public static LocDBHelper getInstance(Context context) {

		// Only the first call uses the context. Later calls return the same helper whatever
		// context they pass.
		if (instance == null) {
			instance = new LocDBHelper();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = LocDBHelper.getDaoSession(context);
			instance.Dao=instance.mDaoSession.getOrderlocDao();
		}
		return instance;
		}
	
	
	
	/**
	 * 增加一条数据
	 */
	public void addToTable(orderloc Data) {
		Dao.insert(Data);
	}
	
	
	/**
	 * 查询一个订单的记录条数
	 */
	public int getOrderNum(String strOrderId) {
		// Counts by loading every matching row and taking the list size.
		QueryBuilder<orderloc> qb = Dao.queryBuilder();  
		qb.where(orderlocDao.Properties.Order_id.eq(strOrderId));
		List<orderloc> Info = qb.list();  
		return Info.size();
	}
	/**
	 * 根据订单id查询记录，按id升序
	 */
	public List<orderloc> queryByOrderId(String orderid) {
		QueryBuilder<orderloc> qb = Dao.queryBuilder();
		// Rows come back in ascending primary-key order.
		qb.where(orderlocDao.Properties.Order_id.eq(orderid)).orderAsc(orderlocDao.Properties.Id);
		List<orderloc> stu = qb.list();
		return stu;
	}
	public void deleteById(Long id) {
		Dao.deleteByKey(id);
	}
	
	/**
	 * 删除所有表信息
	 */
	public void deleteAll(){
		Dao.deleteAll();
	}
	
	/**
	 * 使用sql语句查询数据
	 * @param where
	 * @param params
	 * @return 查询结果列表
	 */
	public List<orderloc>  query(String where,String ... params){
		// The where text is appended after the table's SELECT clause, and each ? in it is bound
		// from params in order.
		List<orderloc> stu=Dao.queryRaw(where, params);
		return stu;
		
	}

}
