/*
 * Caches the addresses of one group: each child node name is parsed as a URL, and a full host list
 * plus a per-district map are rebuilt on every child change and swapped in whole. Once any child
 * carries a bigdistrict parameter, the catalog switches to district mode for the rest of its life.
 * list then maps the caller's region id to a district through the BigDistrictHolder singleton,
 * which loads its region-to-district table from bigdistrict.properties on the class path. The
 * "cross" group and callers without a region always get the full list.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group;

import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.AbsCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.servicerouter.utils.RouterUtils;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.changer.engine.ChildrenChangedEngine;
import com.alibaba.fastjson.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupCatalog extends AbsCatalog {
	
	private static transient Log LOGGER = LogFactory.getLog(GroupCatalog.class);

    private final String groupName;
    private final ChildrenChangedEngine childrenChangedEngine;
    /**
     * Set to true by the first child that carries a district and never set back to false in this
     * class, even when later child lists carry none.
     */
    private volatile boolean bigDistrictMode = false;
    /**
     * Maps a district name to the URLs in that district; each refresh replaces the whole map
     * instead of editing it.
     */
    private final AtomicReference<Map<String, List<URL>>> dataCenterCache = new AtomicReference<Map<String, List<URL>>> (new ConcurrentHashMap<String,List<URL>>());
    private final AtomicReference<List<URL>> hostList = new AtomicReference<List<URL>>(new ArrayList<URL>());
    
	public GroupCatalog(final String centerCode, String parentPath, String groupName) {
		super(centerCode, parentPath + "/" + groupName);
		this.groupName = groupName;
		this.childrenChangedEngine = new ChildrenChangedEngine(path, ServiceRouter.getClient(),
                new ChildrenChangedEngine.IChildrenRefresher() {
                    @Override
                    public void refresh(String path, List<String> newChildrenList, boolean isInit) {
                        refreshChildren(newChildrenList);
                    }
                }
        );
	}
	
    private void refreshChildren(List<String> newList) {
    	// Building new collections and publishing them with set means readers of list see either
    	// the old or the new contents, never a half-filled list.
    	Map<String, List<URL>> newMap = new ConcurrentHashMap<String, List<URL>>();
    	List<URL> newHostList = new ArrayList<URL>();
    	// An empty child list publishes empty collections, so list then returns an empty list.
    	if (RouterUtils.isEmpty(newList)) {
            dataCenterCache.set(newMap);
            hostList.set(newHostList);
            return;            
        }

    	for(String one : newList) {
    		URL appUrl = URL.valueOf(one);
    		String district = appUrl.getParameter("bigdistrict");//获取节点设置的大区信息
    		if(!bigDistrictMode && StringUtils.isNotEmpty(district)){//当第一次发现有大区信息时置大区模式
    			bigDistrictMode = true;            
            }
    		// Children without a district go only into the full list; for example, with one child
    		// in district north and one with none, the host list holds both and the map holds
    		// north with one URL.
    		if (bigDistrictMode && StringUtils.isNotEmpty(district)) {
                List<URL> districtList = newMap.get(district);
                if (districtList == null) {
                	districtList = new ArrayList<URL>();
                	newMap.put(district, districtList);
                }
                districtList.add(appUrl);
    		}
    		newHostList.add(appUrl);
    	}
        dataCenterCache.set(newMap);
        hostList.set(newHostList);
    }
    
	@Override
	protected void initOnce() {
		this.childrenChangedEngine.start();
	}

	@Override
	protected void closeOnce() throws IOException {
		this.childrenChangedEngine.close();
		// Clears the collections in place, so a list that list() returned earlier is emptied too.
		dataCenterCache.get().clear();
		hostList.get().clear();
	}
	/**
	 * 根据路由信息获取地址列表
	 * @param routerInfo 路由信息
	 * @return 地址列表
	 */
	public List<URL> list(RouterInfo routerInfo) {
		this.start();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("routerInfo : "+routerInfo);
		}
		// The cross group ignores districts and returns every host.
		if ("cross".equals(groupName)) {
			return hostList.get();
		} else if(bigDistrictMode && (routerInfo != null && StringUtils.isNotEmpty(routerInfo.getRegionId()))) {
			String regionId = routerInfo.getRegionId();
			String district = BigDistrictHolder.getInstance().getBigDistrictByRegionId(regionId);
			// A region with no entry in the properties file fails the call instead of falling back
			// to all hosts.
			if(StringUtils.isEmpty(district)){
				throw new RuntimeException("根据区域"+regionId+"没有获取到大区");
			}
			// The result is null when no current child carries the resolved district.
			return dataCenterCache.get().get(district);
		} else {
			return hostList.get();
		} 
	}

	/*
	 * 根据区域获取大区的内部类
	 */
	public static class BigDistrictHolder {
		//key:regionId 区域id
		//value:大区名称
		private Map<String, String> bigDistrictMapping = null;
		/**
		 * Double-checked locking: volatile lets the outer check skip the lock once the instance is
		 * published, and INSTANCE is assigned only after init completes, so no caller sees an
		 * unloaded table. If init throws, INSTANCE stays null and the next call retries the load.
		 */
		private static volatile BigDistrictHolder INSTANCE = null;
		private static Object LOCKER = new Object();
		private BigDistrictHolder(){ }
		public static BigDistrictHolder getInstance(){
			if (INSTANCE == null) {
				synchronized (LOCKER) {
					if (INSTANCE == null) {
						BigDistrictHolder t = new BigDistrictHolder();
						t.init();
						INSTANCE = t;
					}
				}
			}
			return INSTANCE;
		}
		private void init(){
			Map<String, String> mapping = new HashMap<String, String>();
			InputStream bigdistrictIO = null;
			try {
				// Loaded through the thread's context class loader; a missing file is turned into
				// an exception and handled like any read error.
				bigdistrictIO = Thread.currentThread().getContextClassLoader().getResourceAsStream("bigdistrict.properties");
				if(bigdistrictIO != null){
					Properties p = new Properties();
					p.load(bigdistrictIO);
					Set set = p.keySet();
					Iterator iter = set.iterator();
					while(iter.hasNext()){
						String item = (String)iter.next();
						// Keys and values are trimmed, so spaces around the separator in the file
						// do not affect lookups.
						mapping.put(item.trim(), p.getProperty(item).trim());
					}
				}else{
					throw new RuntimeException("获取bigdistrict.properties的流为空");
				}
			}catch(Exception e){
				LOGGER.error("解析bigdistrict.properties失败",e);
				// The rethrown exception carries only the message; the cause is kept in the log
				// entry above.
				throw new RuntimeException(e.getMessage());
			}finally {
				IOUtils.close(bigdistrictIO);
			}
			// The table is assigned only after a successful load, so a failed init leaves no
			// partial mapping.
			bigDistrictMapping = mapping;
		}
		public String getBigDistrictByRegionId(String regionId){
			return bigDistrictMapping.get(regionId);
		}
	}
}
