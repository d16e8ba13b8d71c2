/*
 * Signs in, registers or links a Facebook account from ten profile arguments. With no session, an
 * unknown Facebook id gets a new account and a known one is logged in; with a session, the current
 * user gets the Facebook data through Users.fbRegister. The password in each path is the MD5 of
 * the Facebook id, so it can be derived again on later logins. New or linked accounts send news to
 * Facebook friends who already have accounts and fill the result through UpdateVariablesHandler;
 * any exception becomes a FAILED result carrying its message.
 */
package com.quarano.server.requests.handlers.submits;

import com.quarano.U;
import com.quarano.logic.requests.RequestInstance;
import com.quarano.server.parse.News;
import com.quarano.server.parse.Users;
import com.quarano.server.requests.ServerRequestHandler;
import com.quarano.server.requests.ServerResult;
import com.quarano.server.requests.handlers.others.UpdateVariablesHandler;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SubmitFbLoginHandler extends ServerRequestHandler
{
	@Override
	public String getServerResults(RequestInstance requestInstance)
	{
		// Missing string arguments become empty strings; country, currency and symbol are fixed
		// values rather than request data.
		String  userUsername						= requestInstance.args[0]==null?"":requestInstance.args[0].toString(),
				password							=requestInstance.args[1]==null?"":requestInstance.args[1].toString(),
				userEmail								= requestInstance.args[2]==null?"":requestInstance.args[2].toString(), 
				fullName					   				= requestInstance.args[3]==null?"":requestInstance.args[3].toString(), 
				userPhoneNumber						= requestInstance.args[4]==null?"":requestInstance.args[4].toString(),
				userLocationCountry				= "IL", 
				userLocationCurrency				= "ILS",
				userLocationCurrencySymbol	= "\u20aa";
		
		// args[5] must be a Date or null, otherwise the cast throws before the try block.
		Date userBirthday=(Date)requestInstance.args[5];
		String	gender 							= requestInstance.args[6]==null?"":requestInstance.args[6].toString();
		boolean isStore=U.parseBoolean(requestInstance.args[7]);
		String	storeLocation					=requestInstance.args[8]==null?"":requestInstance.args[8].toString();
		String 	facebookId								= requestInstance.args[9]==null?"":requestInstance.args[9].toString();
		// The profile picture is downloaded from the Graph API at 400 by 400 for the Facebook id.
		String imgUrl="https://graph.facebook.com/"+facebookId+"/picture?width=400&height=400";
		ServerResult.Types resultType=ServerResult.Types.SUCCESSED;
		ServerResult servResult=new ServerResult(); 
		ParseUser parseUser;
		
		try
		{
			// A current user with no object id means no server session exists yet.
			if(Users.getCurrent().getObjectId()==null) //this user hasn't a session on our server
			{
				if(Users.getUserByFbid(facebookId)==null) //this facebook user isn't registered in our server
				{
					// Any local user is logged out before a new account is registered.
					Users.logout(false);
					parseUser=Users.register(userUsername, U.md5(facebookId), 
																U.emptyStr(userEmail)?facebookId+"@mail.example":userEmail, 
																fullName, 
																userPhoneNumber, 
																userLocationCountry, 
																userLocationCurrency, 
																userLocationCurrencySymbol, 
																U.getBytesFromUrl(imgUrl), 
																userBirthday, 
																gender,
																isStore,
																storeLocation,
																facebookId);
					if(parseUser!=null)
					{
						Users.linkToFb(null);
						sendNewsToFriends();
						UpdateVariablesHandler.updateResult(servResult);
					}
					else
					{
						resultType=ServerResult.Types.FAILED;
						servResult.setMessage("FB Unknown problem 3");
					}
				}
				else //this facebook user is in our server: login
				{
					if(Users.login(userUsername, U.md5(facebookId)))
					{
						// Requires at least eleven arguments; the slot is set to true only on this
						// existing-account login path.
						requestInstance.args[10]=true;
						UpdateVariablesHandler.updateResult(servResult);
					}
					else
					{
						resultType=ServerResult.Types.FAILED;
						servResult.setMessage("FB Unknown problem 4");
					}
				}
			}
			else
			{
				// With a session, the current user gets the Facebook data through Users.fbRegister
				// instead of a new account.
				parseUser=Users.fbRegister(userUsername, U.md5(facebookId), userEmail, fullName, userPhoneNumber, userLocationCountry, userLocationCurrency, userLocationCurrencySymbol, U.getBytesFromUrl(imgUrl), userBirthday, gender, isStore, storeLocation, facebookId);
				
				if(parseUser!=null)
				{
					sendNewsToFriends();
					UpdateVariablesHandler.updateResult(servResult);
				}
				else
				{
					resultType=ServerResult.Types.FAILED;
					servResult.setMessage("FB Unknown problem 5");
				}
			}
		}
		catch(Exception ex)
		{
			resultType=ServerResult.Types.FAILED;
			servResult.setMessage(ex.getMessage());
		}
		
		// Every path, including failures, uses the two-argument toXmlString form.
		return servResult.toXmlString(resultType, true);
	}
	
	/**
	 * Notifies users who are Facebook friends of the new member; any failure is only printed, so
	 * it never fails the login.
	 */
	private void sendNewsToFriends()
	{
		try
		{
			Map<String, Object>[] fbFriends=U.fb.invitableFriends();
			// Gathering the friend ids into a set drops duplicates before the user lookup.
			Set<String> fbIds=new HashSet<String>();
			
			for(Map<String, Object> friend: fbFriends)
				fbIds.add(friend.get("id").toString());
			
			News.addToFbFriends(Users.selectFbList(fbIds));
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
			System.out.println(ex.getMessage());
		}
	}
}
