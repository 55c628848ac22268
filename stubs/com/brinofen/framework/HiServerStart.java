/*
 * Stand-in for the transaction server's start (not part of this module). It does the server's part:
 *   Class.method NAME=VALUE ...  calls that function of com.brinofen.scm.atc with the pairs as its
 *                                arguments and as fields of the request body (A.B=V nests B in A),
 *                                commits when it returns, rolls back on an exception;
 *   trigger NAME=VALUE ...       runs HiTriggerHandler (fileName or tblName, regionName,
 *                                factoryName, queueName) once a second for the given seconds.
 * The database that the settings name gets the module's schema when it is new.
 */
package com.brinofen.framework;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.scm.trigger.HiTriggerHandler;
import com.brinofen.util.HiICSProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class HiServerStart {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Class.method NAME=VALUE ... | trigger NAME=VALUE ...");
            System.exit(2);
        }
        String[] pairs = Arrays.copyOfRange(args, 1, args.length);
        try {
            if (args[0].equals("trigger")) {
                trigger(pairs);
            } else {
                HiMessageContext ctx = newContext();
                int ret = call(ctx, args[0], pairs);
                System.out.println("RET=" + ret);
                System.out.println("MSG=" + ctx.getMsgCodes());
                System.out.println("BODY=" + ctx.getCurrentMsg().getETFBody());
                ctx.getDataBaseUtil().close();
            }
            // Ends the threads that file system clients (such as an sftp session) leave running.
            System.exit(0);
        } catch (HiException e) {
            System.out.println("ERROR " + e.getMessage());
            System.exit(1);
        }
    }

    /** A context on the settings' database, applying the schema when the database is new. */
    public static HiMessageContext newContext() throws HiException {
        HiDataBaseUtil db = new HiDataBaseUtil();
        if (db.execQueryBind("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME=?",
            new String[] { "SCM_OPR_JRN" }).isEmpty()) {
            db.execUpdateBind("RUNSCRIPT FROM 'classpath:/scm_schema.sql'", new String[0]);
            db.commit();
        }
        HiMessageContext ctx = new HiMessageContext(new HiMessage(), db);
        ctx.setPara("NTC_OUT", HiICSProperty.getProperty("NTC_OUT", null));
        ctx.setPara("_INST_ID", HiICSProperty.getProperty("_INST_ID", null));
        return ctx;
    }

    /** Calls HiClass.method of com.brinofen.scm.atc as the server does, and gives its return code. */
    public static int call(HiMessageContext ctx, String function, String... pairs) throws Exception {
        int dot = function.lastIndexOf('.');
        Class<?> cls = Class.forName("com.brinofen.scm.atc." + function.substring(0, dot));
        Method method = cls.getMethod(function.substring(dot + 1), HiATLParam.class, HiMessageContext.class);
        HiATLParam args = params(pairs);
        for (String name : args.keySet()) {
            HiETF node = ctx.getCurrentMsg().getETFBody();
            String[] path = name.split("\\.");
            for (int i = 0; i < path.length - 1; i++) {
                if (!node.isExist(path[i]))
                    node.addNode(path[i]);
                node = node.getChildNode(path[i]);
            }
            node.setChildValue(path[path.length - 1], args.get(name));
        }
        Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getConstructor().newInstance();
        try {
            int ret = (Integer) method.invoke(target, args, ctx);
            ctx.getDataBaseUtil().commit();
            return ret;
        } catch (InvocationTargetException e) {
            ctx.getDataBaseUtil().rollback();
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Starts the trigger handler, lets it process once a second for the given seconds, and stops it. */
    public static void trigger(String... pairs) throws Exception {
        HiATLParam args = params(pairs);
        HiMessageContext ctx = newContext();
        HiTriggerHandler handler = new HiTriggerHandler();
        handler.setFileName(args.get("fileName"));
        handler.setTblName(args.get("tblName"));
        handler.setRegionName(args.get("regionName"));
        handler.setFactoryName(args.get("factoryName"));
        handler.setQueueName(args.get("queueName"));
        ServerEvent event = new ServerEvent(Logger.getLogger(HiTriggerHandler.class));
        handler.serverInit(event);
        int seconds = args.get("seconds") == null ? 1 : args.getInt("seconds");
        for (int i = 0; i < seconds; i++) {
            if (i > 0)
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            handler.process(ctx);
        }
        handler.serverDestroy(event);
        ctx.getDataBaseUtil().close();
    }

    private static HiATLParam params(String[] pairs) {
        HiATLParam args = new HiATLParam();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                throw new IllegalArgumentException("not NAME=VALUE: " + pair);
            args.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return args;
    }
}
