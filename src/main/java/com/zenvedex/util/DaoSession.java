/*
 * Sets up a greenDAO session holding one DAO: the constructor clones the orderlocDao config from
 * the supplied map, gives it an identity scope of the requested type, builds orderlocDao from it
 * and registers it for orderloc entities; clear empties that identity scope.
 */
package com.zenvedex.util;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession
{

	private final DaoConfig		orderlocDaoConfig;

	private final orderlocDao	orderlocDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
	{
		super(db);

		orderlocDaoConfig = daoConfigMap.get(orderlocDao.class).clone();
		orderlocDaoConfig.initIdentityScope(type);

		orderlocDao = new orderlocDao(orderlocDaoConfig, this);

		registerDao(orderloc.class, orderlocDao);
	}

	public void clear()
	{
		orderlocDaoConfig.getIdentityScope().clear();
	}

	public orderlocDao getOrderlocDao()
	{
		return orderlocDao;
	}

}
