/*
 * Builds an ETF message tree from a flat string map. The constructor adds MSG_TYP and ACT_NO, then
 * fills a MSG_ROOT child with a fixed field list chosen by message type: journal, get or BOS.
 * getMsgData returns the finished tree. Optional fields missing from the map are added with a null
 * value. A missing required field or an unknown type aborts construction with a HiException.
 */
package com.brinofen.scm.utils;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;

import java.util.HashMap;

public class HiParaseETFMsg {
	private static Logger logger = Logger.getLogger(HiParaseETFMsg.class);
	private HashMap<String, String> mapInfo;
	private HiETF data;

	public HiParaseETFMsg(HashMap<String, String> info, String sActNo, String sMsgType) throws HiException {
		mapInfo = info;

		data = HiETFFactory.createETF();
		data.addNode("MSG_TYP", sMsgType);
		data.addNode("ACT_NO", sActNo);

		data.addNode("MSG_ROOT");
		if (sMsgType.equals(HiSCMConstants.ACT_TYP_JRN)) {
			makeJrnMsg();
		} else if (sMsgType.equals(HiSCMConstants.ACT_TYP_GET)) {
			makeGetMsg();
		} else if (sMsgType.equals(HiSCMConstants.ACT_TYP_BOS)) {
			makeBosMsg();
		} else {
			if (logger.isDebugEnabled())
				logger.debug("paraseMsg: [MSG_TYP=" + sMsgType + "] [INVALID]");

			throw new HiException(HiSCMMessageCode.SCM_UNDEFINE_MSGTYPE, sMsgType);
		}
	}

	public HiETF getMsgData() {
		return data;
	}

	private void makeJrnMsg() throws HiException {
		// Fields are added in list order, so a missing required key stops the build with earlier
		// fields already in the tree; only INST_ID and LCL_NM may be absent.
		AddMsg("JRN_NO", false);
		AddMsg("INST_ID", true);
		AddMsg("SYS_CNL", false);
		AddMsg("BUS_CNL", false);
		AddMsg("FIL_TYP", false);
		AddMsg("FIL_NM", false);
		AddMsg("SVR_URL", false);
		AddMsg("LCL_DIR", false);
		AddMsg("LCL_NM", true);
		AddMsg("OPR_MTH", false);
		AddMsg("OPR_BEG_DTTM", false);
		AddMsg("OPR_END_DTTM", false);
		AddMsg("OPR_RST_FLG", false);
		AddMsg("MON_BAT_RST", false);
	}

	private void makeGetMsg() throws HiException {
		AddMsg("SYS_CNL", false);
		AddMsg("BUS_CNL", false);
		AddMsg("FIL_TYP", false);
		AddMsg("LGC_DT", false);
		AddMsg("FIL_NM", false);
		AddMsg("REQ_TYP", false);
	}

	private void makeBosMsg() throws HiException {
		AddMsg("SYS_CNL", false);
		AddMsg("BUS_CNL", false);
		AddMsg("FIL_TYP", false);
		AddMsg("FIL_CNT", false);
	}
	
	private void AddMsg(String sKey, boolean isNull) throws HiException {
		// Looks up MSG_ROOT by name on every call; it exists because the constructor adds it
		// before choosing a builder.
		data.getChildNode("MSG_ROOT")
				.addNode(sKey, getMapExt(sKey, isNull));
	}

	private String getMapExt(String sKey, boolean isNull) throws HiException {
		// Presence is decided by containsKey, not a null test, so a key mapped to null counts as
		// present and yields null even for a required field.
		if (mapInfo.containsKey(sKey)) {
			return mapInfo.get(sKey);
		} else {
			if (isNull) {
				return null;
			}
			else {
				throw new HiException(HiSCMMessageCode.SCM_INVALID_MSGDATA, sKey);
			}
		}
	}
}
