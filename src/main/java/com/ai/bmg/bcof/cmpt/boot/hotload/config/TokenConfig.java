/*
 * Loads token.xml from the class path once, when the class is first initialized, and keeps the
 * results in static fields. The root element's name and pwd attributes give this process's own
 * token, and each auth child element adds one accepted token to a set; a blank pwd falls back to
 * the name before TokenUtil.getToken is called. Callers take the singleton from getInstance, call
 * getMyToken to get the token to send and call testToken to check an incoming one. Any exception
 * while reading is logged, and the fields keep whatever was filled before it.
 */
package com.ai.bmg.bcof.cmpt.boot.hotload.config;

import com.ai.bmg.bcof.cmpt.boot.hotload.util.TokenUtil;
import com.ai.bmg.bcof.cmpt.boot.hotload.util.XmlUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class TokenConfig {
    private static final Log log = LogFactory.getLog(TokenConfig.class);

    private static final String _file = "token.xml";

    private static TokenConfig _instance = null;

    private static String myToken = null;

    private static Set<String> tokenSet = new HashSet<String>();

    static {
        // 初始化配置文件数据
        initConfig();
        // initConfig runs before _instance is assigned, so both tokens are ready by the time any
        // caller can reach the instance.
        _instance = new TokenConfig();
    }

    private TokenConfig() {
    }

    private static void initConfig() {
        try (InputStream in = TokenConfig.class.getClassLoader().getResourceAsStream(_file)) {
            Element root = XmlUtil.parseXml(in);
            Attribute attr = root.attribute("name");
            String myName = attr.getValue();
            attr = root.attribute("pwd");
            String myPwd = attr.getValue();

            if (StringUtils.isEmpty(myPwd)) {
                myPwd = myName;
            }

            myToken = TokenUtil.getToken(myName, myPwd);
            // 获取auth起点
            List<Element> authList = root.elements("auth");
            if (CollectionUtils.isEmpty(authList)) {
                // With no auth elements the accepted set stays empty, so testToken returns false
                // for every token, while myToken is still set.
                return;// 如果没有目标标签直接返回
            }
            for (Element ele : authList) {
                // 获取name和pwd
                attr = ele.attribute("name");
                String name = attr.getValue();

                attr = ele.attribute("pwd");
                String pwd = attr.getValue();
                if (StringUtils.isEmpty(pwd)) {
                    pwd = name;
                }

                String token = TokenUtil.getToken(name, pwd);

                tokenSet.add(token);
            }
        } catch (Exception e) {
            log.error("中台缓存文件token.xml初始化出现异常>>" + e);
        }
    }

    public static TokenConfig getInstance() {
        // The static block has already assigned _instance during class initialization, so this
        // check finds it set.
        if (_instance == null) {
            synchronized (TokenConfig.class) {
                if (_instance == null) {
                    _instance = new TokenConfig();
                }
            }
        }
        return _instance;
    }

    public String getMyToken() {
        return myToken;
    }

    /**
     * This is an exact string match against the tokens built from the auth entries.
     */
    public boolean testToken(String token) {
        return tokenSet.contains(token);
    }
}
